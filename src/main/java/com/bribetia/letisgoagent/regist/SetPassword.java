/*
 * The confirm button checks the two fields, then calls Reg2 when no AgentID is known yet, or
 * SetPwd directly. Reg2's success stores the new AgentID in the field and chains into SetPwd; if
 * SetPwd then fails, the next tap skips registration and only sets the password. The screen joins
 * both activity2 and activity6, so it is finished by the registration flow's cleanup or by
 * PayType's successful payment. It stays open beneath RegistOk until then.
 */
package com.bribetia.letisgoagent.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.Tools;
import com.bribetia.letisgoagent.LetIsGoAgentApplication;
import com.bribetia.letisgoagent.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置密码界面。
 * RegistFrist 传入 Phone, LinkMan, AgentName, ProvinceID, CityID, RegionID, IsAgent, AgentCode, address：
 * 先用 Reg2 注册得到 AgentID；RegistSecond 传入 AgentID, AgentName, address, IsAgent：直接设置密码。
 * 之后 SetPwd，再打开 RegistOk。
 */
public class SetPassword extends Activity {

	private EditText password, password_again;
	private CustomDialog mCustomDialog;
	/**
	 * Kept whole because Reg2 reads the registration fields from it, and SetPwd forwards
	 * AgentName, IsAgent and address from it on both paths.
	 */
	private Bundle extras;
	private String AgentID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword);

		LetIsGoAgentApplication.activity2.add(this);
		LetIsGoAgentApplication.activity6.add(this);

		extras = getIntent().getExtras();
		// Null or empty selects the register-first path at the confirm button.
		AgentID = extras.getString("AgentID");

		//返回
		findViewById(R.id.set_password_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		password = (EditText) findViewById(R.id.set_password);
		password_again = (EditText) findViewById(R.id.set_password_again);

		//确定
		findViewById(R.id.set_password_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are compared exactly as typed, with no trimming, so trailing spaces
				// count.
				if (password.getText().toString().equals("") || password_again.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!password.getText().toString().equals(password_again.getText().toString())) {
					Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				} else if (AgentID == null || AgentID.equals("")) {
					Reg2();
				} else {
					SetPwd();
				}
			}
		});
	}

	// 参数同 RegistFrist.Reg()
	void Reg2() {
		// Dismissed when the reply arrives; on success SetPwd shows it again for its own request.
		showProgressDialog();
		String method = "Reg2";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("Phone=" + extras.getString("Phone"));
		try {
			// This Tools is com.common.util.Tools, not the app's phone helper. Its result is
			// URL-encoded so that spaces and & in the names survive.
			paramBuf.append("&").append("LinkMan=" + URLEncoder.encode(Tools.replaceString(extras.getString("LinkMan")), "utf-8"));
			paramBuf.append("&").append("AgentName=" + URLEncoder.encode(Tools.replaceString(extras.getString("AgentName")), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Appended unencoded; a missing extra becomes the text "null" through string
		// concatenation.
		paramBuf.append("&").append("ProvinceID=" + extras.getString("ProvinceID"));
		paramBuf.append("&").append("CityID=" + extras.getString("CityID"));
		paramBuf.append("&").append("RegionID=" + extras.getString("RegionID"));
		paramBuf.append("&").append("IsAgent=" + extras.getString("IsAgent"));
		paramBuf.append("&").append("terminal=" + 2);
		String code = extras.getString("AgentCode");
		// Sent only when non-empty, so the server sees no AgentCode parameter at all rather than
		// an empty one.
		if (code != null && !code.equals("")) {
			paramBuf.append("&").append("AgentCode=" + code);
		}
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {
			@Override
			public void run(Object obj) {
				try {
					JSONObject jObj = new JSONObject(obj.toString());
					String status = jObj.getString("status");
					dismissProgressDialog();
					if (!"0".equals(status)) {
						Log.d("", "注册失败！status = " + status);
						Toast.makeText(getApplicationContext(), jObj.getString("result"), Toast.LENGTH_SHORT).show();
					} else {
						JSONArray jarry = jObj.getJSONArray("result");
						// Read from the first object of the result array; a missing or empty array
						// ends in the catch.
						AgentID = jarry.getJSONObject(0).getString("AgentID");
						SetPwd();
					}
				} catch (Exception e) {
					Logs.p(e);
					dismissProgressDialog();
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	void SetPwd() {
		showProgressDialog();
		// Read when the request is built; final so that the callback can pass it on to RegistOk.
		final String pwd = password.getText().toString();
		String method = "SetPwd";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("AgentID=" + AgentID);
		try {
			// encoded as LoginActivity sends it, so that a password with + & # or a space logs in
			paramBuf.append("&").append("LoginPwd=" + URLEncoder.encode(pwd, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {
			@Override
			public void run(Object obj) {
				try {
					JSONObject jObj = new JSONObject(obj.toString());
					String status = jObj.getString("status");
					dismissProgressDialog();
					if (!"0".equals(status)) {
						Log.d("", "设置密码失败！status = " + status);
						// Unlike Reg2, a failure here shows a fixed message rather than the
						// server's result text.
						Toast.makeText(getApplicationContext(), "设置密码失败", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getApplicationContext(), RegistOk.class);
						Bundle bundle = new Bundle();
						bundle.putString("pwd", pwd);
						bundle.putString("AgentName", extras.getString("AgentName"));
						bundle.putString("IsAgent", extras.getString("IsAgent"));
						bundle.putString("AgentID", AgentID);
						bundle.putString("address", extras.getString("address"));
						intent.putExtras(bundle);
						// This screen is not finished here, so going back from RegistOk returns to
						// it.
						startActivity(intent);
					}
				} catch (Exception e) {
					Logs.p(e);
					dismissProgressDialog();
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void dismissProgressDialog() {
		if (mCustomDialog != null)
			mCustomDialog.onStop();
	}

	public void showProgressDialog() {
		if (mCustomDialog == null)
			mCustomDialog = new CustomDialog(this);
		mCustomDialog.onStart();
	}
}
