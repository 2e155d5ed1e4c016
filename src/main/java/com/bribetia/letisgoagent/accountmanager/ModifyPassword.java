/*
 * Changes the agent's login password. The old password is checked against the one stored locally
 * in Preferences, the two new entries must be non-empty and equal, and then SetPwd is called on
 * the server. On success the stored password is replaced and the screen closes. A CustomDialog
 * progress indicator covers the request.
 */
package com.bribetia.letisgoagent.accountmanager;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;

import org.json.JSONObject;

public class ModifyPassword extends Activity{

	private LinearLayout back;
	private Button ok;
	private EditText edit1,edit2,edit3;
	private CustomDialog mCustomDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypassword);
		
		back = (LinearLayout) findViewById(R.id.modify_password_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		edit1 = (EditText) findViewById(R.id.old_password);
		edit2 = (EditText) findViewById(R.id.new_password);
		edit3 = (EditText) findViewById(R.id.new_password_again);
		ok = (Button) findViewById(R.id.modify_password_ok);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			// The checks run in order and stop at the first failure, so a wrong old password is
			// reported even when the new fields are empty.
			if(!edit1.getText().toString().equals(Preferences.getInstance(getApplicationContext()).getPwd())){
				Toast.makeText(getApplicationContext(), "原密码输入错误", Toast.LENGTH_SHORT).show();
			}else if(edit2.getText().toString().equals("")||edit3.getText().toString().equals("")){
				Toast.makeText(getApplicationContext(), "新密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(!edit2.getText().toString().equals(edit3.getText().toString())){
				Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			}else{
				editPwd();
			}
			}
		});
	}
	void editPwd() {
		showProgressDialog();
		String method = "SetPwd";
		StringBuffer paramBuf = new StringBuffer();
		// Only the agent ID and the URI-encoded new password are sent; the old password is
		// verified locally only.
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid() );
		paramBuf.append("&").append("&LoginPwd="  + Uri.encode(edit2.getText().toString()));


		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {
			@Override
			public void run(Object obj) {
				try {
					JSONObject jb = new JSONObject(obj.toString());
					String status = jb.getString("status");
					// On a nonzero status the progress dialog closes and the status is logged,
					// while the form stays open for another try.
					if (!"0".equals(status)) {
						dismissProgressDialog();
						Log.d("", "获取数据失败！status = " + status);
					}else{
						dismissProgressDialog();
						finish();
						// Storing the new password keeps the local old-password check in step with
						// the server for the next change.
						Preferences.getInstance(getApplicationContext()).setPwd(edit2.getText().toString());
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Logs.p(e);
					dismissProgressDialog();
					Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Does nothing if the dialog was never created.
	 */
	public void dismissProgressDialog(){
		if(null!=mCustomDialog){
			mCustomDialog.onStop();
		}
	}
	/**
	 * The dialog is created on first use and reused on later requests.
	 */
	public void showProgressDialog(){
		if(null==mCustomDialog){
			mCustomDialog = new CustomDialog(this);
		}
		mCustomDialog.onStart();
	}
}
