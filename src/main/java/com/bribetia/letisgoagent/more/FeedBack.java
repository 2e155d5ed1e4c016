/*
 * Lets a user pick a feedback category, write a message and contact text, and submit them to the
 * FeedBack interface through HttpUtils. The type dialog stores a 1-based category code in
 * backtype, and the OK button rejects an empty message. feedBack() then builds an ampersand-joined
 * parameter string and passes a callback that parses the JSON reply. On success the callback
 * closes the screen; otherwise it shows an error toast.
 */
package com.bribetia.letisgoagent.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;

import org.json.JSONObject;

/**
 * @category 意见反馈
 *
 */
public class FeedBack extends Activity{
	private EditText edit;
	private TextView ok;
	private TextView type;
	private EditText link;
	/**
	 * Array order matters, because an entry's position plus one is the code sent as Feedbacktype.
	 */
	String[] typeNames = { "功能意见","界面意见", "您的新需求", "操作意见","流量问题", "其他" };
	String backtype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		ok = (TextView) findViewById(R.id.feed_ok);
		type = (TextView) findViewById(R.id.fee_type);
		edit = (EditText) findViewById(R.id.feed_content);
		link = (EditText) findViewById(R.id.fee_link);
		findViewById(R.id.feedback_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(FeedBack.this).setTitle("请选择反馈类型").
				setNegativeButton("确定", null).setItems(typeNames, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int whichPlace) {
						type.setText(typeNames[whichPlace]);
						// Dialog positions start at 0 while the codes start at 1. Picking the
						// third entry (whichPlace 2) sets backtype to "3", and "其他" at position 5
						// becomes "6".
						backtype = "" + (whichPlace + 1);
					}}).show();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only an exactly empty message is rejected here. Whitespace-only text passes this
				// check and is later trimmed to empty in feedBack().
				if(edit.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入反馈意见", Toast.LENGTH_SHORT).show();
				}else{
					feedBack();
				}
			}
		});
	}

	void feedBack(){
		String method = "FeedBack";
		StringBuffer paramBuf = new StringBuffer(); // 接口的参数字符串，参数间以&符号拼接
		String userid = Preferences.getInstance(getApplicationContext()).getUserid();
		// A logged-out user, whose stored id is empty, is reported as UserID 0.
		if(userid.equals("")){
			userid = "0";
		}
		// Each pair is prefixed with '&', so the string starts with one. For example, no login,
		// type 3, content " hi " and an empty link give
		// &UserID=0&Feedbacktype=3&Content=hi&linkinfo=.
		paramBuf.append("&")
		.append("UserID=" + userid);
		paramBuf.append("&")
		.append("Feedbacktype="+backtype);
		// Content is trimmed and then URI-encoded, while the link text is encoded but not trimmed.
		paramBuf.append("&")
		.append("Content="+Uri.encode(edit.getText().toString().trim()));
		paramBuf.append("&")
		.append("linkinfo="+Uri.encode(link.getText().toString()));
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {
			
			@Override
			public void run(Object obj) {
				// Any exception thrown in this block goes to the catch and shows the
				// network-failure toast. Examples are unparseable reply text, a missing status
				// key, or a missing result key on a non-zero status.
				try {
					JSONObject json = new JSONObject(obj.toString());
					String status = json.getString("status");
					// Status "0" is success: the screen closes and a thank-you toast shows. Any
					// other status shows the server's message and the screen stays open.
					if("0".equals(status)){
						finish();
						Toast.makeText(getApplicationContext(), "感谢您的意见", Toast.LENGTH_SHORT).show();
						
					}else{
						Log.d("", "获取数据失败！status = "+status);
						Toast.makeText(getApplicationContext(), json.getString("result"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
					
				}
				
				
				
			}
		});
	}

}
