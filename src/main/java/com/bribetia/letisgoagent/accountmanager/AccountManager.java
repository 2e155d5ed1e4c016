/*
 * Account settings screen. It links to the nickname, info and password screens, and it puts two
 * entries behind a password overlay. The overlay compares the typed text with the stored password
 * and then opens Bind or BusinessInfo, depending on which entry raised it. On every resume it
 * queries resource status and hides each hint label whose flag is "1". The second protected entry
 * is shown only when the launching intent's isshop extra is "1".
 */
package com.bribetia.letisgoagent.accountmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.mine.BusinessInfo;

import org.json.JSONObject;

public class AccountManager extends Activity {

	/**
	 * Selects the overlay's destination: 1 opens Bind and 2 opens BusinessInfo. It is set by
	 * whichever entry made the overlay visible.
	 */
	private int type = 1;
	private LinearLayout flzh222;
	private TextView toast;
	private Button button1;
	private LinearLayout youoka_layout;
	private EditText edit1;
	private RelativeLayout youo_close;
	TextView tv_dzgl,tv_flzh22;
	private CustomDialog mCustomDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager);
		findViewById(R.id.account_manager_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		flzh222 = (LinearLayout) findViewById(R.id.flzh222);
		// The launching Intent must carry extras containing isshop. Any value other than "1" hides
		// the business-info entry.
		if (!getIntent().getExtras().getString("isshop").equals("1")) {
			flzh222.setVisibility(View.GONE);
		}

		tv_dzgl = (TextView) findViewById(R.id.tv_dzgl);
		tv_flzh22 = (TextView) findViewById(R.id.tv_flzh22);
		
		youoka_layout = (LinearLayout) findViewById(R.id.bind_layout);
		toast = (TextView) findViewById(R.id.bind_toast);
		youo_close = (RelativeLayout) findViewById(R.id.bind_close);
		youo_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				youoka_layout.setVisibility(View.GONE);

			}
		});
		// Consume clicks on the password overlay
		youoka_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		edit1 = (EditText) findViewById(R.id.bind_pwd);
		button1 = (Button) findViewById(R.id.bind_pay);
		findViewById(R.id.ncxg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						ModifyNick.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.dzgl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						MyInfo.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.mmxg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						ModifyPassword.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.flzh22).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				youoka_layout.setVisibility(View.VISIBLE);
				type = 1;
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This is a plain string equality check against the password held in Preferences,
				// so an empty field only matches an empty stored password.
				if (edit1.getText().toString()
						.equals(Preferences.getInstance(getApplicationContext()).getPwd())) {
					if (type == 1) {
						Intent intent = new Intent(getApplicationContext(),
								Bind.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getApplicationContext(),
								BusinessInfo.class);
						// The IsAgent extra this screen received is forwarded unchanged to
						// BusinessInfo.
						intent.putExtra("IsAgent", getIntent().getExtras()
								.getString("IsAgent"));
						startActivity(intent);
					}
					// After a successful match the error hint, the typed text and the overlay are
					// reset, so reopening the overlay starts clean.
					toast.setVisibility(View.GONE);
					edit1.setText("");
					youoka_layout.setVisibility(View.GONE);
				} else {
					toast.setVisibility(View.VISIBLE);
				}
			}
		});

		findViewById(R.id.flzh222).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				youoka_layout.setVisibility(View.VISIBLE);
				type = 2;
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// This runs on every resume, including returns from the screens opened here, so both hint
		// labels are re-evaluated each time.
		GetResourseInfo();
		showProgressDialog();
	}
	
	
	
	void GetResourseInfo() {
		String method = "GetResourseInfo";
		StringBuffer paramBuf = new StringBuffer();
		// The parameter string starts with "&"; for user id 42 it becomes "&AgentID=42".
		paramBuf.append("&").append(
				"AgentID="
						+ Preferences.getInstance(getApplicationContext()).getUserid());

		String param = paramBuf.toString();
		showProgressDialog();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {

					@Override
					public void run(Object obj) {
						try {
							JSONObject jsonObject = new JSONObject(obj
									.toString());
							String status = jsonObject.getString("status");
							// Only status "0" counts as success. Any other status just closes the
							// dialog and leaves the labels as they were.
							if (!("0".equals(status))) {
								Log.d("", "获取数据失败！status = " + status);
								dismissProgressDialog();
							} else {
								dismissProgressDialog();
								JSONObject jsonObject2 = jsonObject.getJSONObject("result");
								// A flag of "1" hides the hint label, and any other value shows it
								// again.
								if (jsonObject2.getString("resouse_finished_account").equals(
										"1")) {
									tv_dzgl.setVisibility(View.GONE);
								}else {
									tv_dzgl.setVisibility(View.VISIBLE);
								}
								
								if (jsonObject2.getString("resouse_finished_bankcard").equals(
										"1")) {
									tv_flzh22.setVisibility(View.GONE);
								}else {
									tv_flzh22.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							// Any failure here, including a missing result key, still closes the
							// dialog.
							Logs.p(e);
							dismissProgressDialog();
						}

					}
				});
	}
	
	/**
	 * This does nothing if the dialog was never created.
	 */
	public void dismissProgressDialog() {
		if (mCustomDialog != null) {
			mCustomDialog.onStop();
		}
	}

	/**
	 * The dialog is created lazily once and reused, so repeated calls restart the same instance.
	 */
	public void showProgressDialog() {
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		mCustomDialog.onStart();
	}

}
