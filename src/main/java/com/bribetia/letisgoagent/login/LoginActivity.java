/*
 * Validates the form, then Login sends the phone, the URL-encoded password and the stored token
 * through HttpUtils.accessInterface. The callback parses the JSON reply; when status is "0" it
 * stores AgentID, password and phone in Preferences before returning. The cancel button finishes
 * with no result set, which the caller receives as RESULT_CANCELED.
 */
package com.bribetia.letisgoagent.login;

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
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.regist.RegistFrist;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 登录界面：MainActivity 以 requestCode 100 启动，登录成功返回 resultCode 1
 */
public class LoginActivity extends Activity {

	private EditText account, password;
	private CustomDialog mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		account = (EditText) findViewById(R.id.login_account);
		password = (EditText) findViewById(R.id.login_password);

		//取消
		findViewById(R.id.login_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//登录
		findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is checked and sent trimmed; the password is used exactly as typed,
				// spaces included.
				if (account.getText().toString().trim().equals("")) {
					Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else if (password.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Login();
				}
			}
		});

		//快速注册
		findViewById(R.id.fast_regist).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started without a result, so this screen stays underneath while the user
				// registers.
				Intent intent = new Intent(getApplicationContext(), RegistFrist.class);
				startActivity(intent);
			}
		});
	}

	void Login() {
		// Shown before the request; every branch of the callback dismisses it, including the error
		// path.
		showProgressDialog();
		final String phone = account.getText().toString().trim();
		final String pwd = password.getText().toString();
		String method = "Login";
		// Every parameter starts with "&". For phone 12345 and password "a&b" the string is
		// "&Phone=12345&LoginPwd=a%26b&Token=…", and the encoding keeps the & inside the password
		// from splitting it.
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("Phone=" + phone);
		try {
			paramBuf.append("&").append("LoginPwd=" + URLEncoder.encode(pwd, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		paramBuf.append("&").append("Token=" + Preferences.getInstance(getApplicationContext()).getToken());
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {
			@Override
			public void run(Object obj) {
				try {
					// A null or non-JSON reply throws here, and the catch reports it as a network
					// error.
					JSONObject jObj = new JSONObject(obj.toString());
					String status = jObj.getString("status");
					dismissProgressDialog();
					// On failure "result" is message text shown as it is. On success it is an
					// array whose first object holds AgentID; a missing or empty array also ends
					// in the catch.
					if (!"0".equals(status)) {
						Log.d("", "登录失败！status = " + status);
						Toast.makeText(getApplicationContext(), jObj.getString("result"), Toast.LENGTH_SHORT).show();
					} else {
						String agentID = jObj.getJSONArray("result").getJSONObject(0).getString("AgentID");
						Preferences.getInstance(getApplicationContext()).setUserid(agentID);
						Preferences.getInstance(getApplicationContext()).setPwd(pwd);
						Preferences.getInstance(getApplicationContext()).setPhone(phone);
						setResult(1);
						finish();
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
