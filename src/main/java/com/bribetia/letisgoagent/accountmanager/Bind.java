/*
 * Bank card binding form. On creation it loads the existing binding, filling the account, name,
 * location label and the province and city ids. The location picker stores the chosen province and
 * city on the application object; onResume copies them into the label and ids, and onDestroy
 * clears them. Submitting requires a 16 or 19 digit card number before the fields are sent, and
 * the screen finishes on status "0".
 */
package com.bribetia.letisgoagent.accountmanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.address.ProvinceActivity;
import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.LetIsGoAgentApplication;
import com.bribetia.letisgoagent.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bind extends Activity {

	private EditText account;
	private EditText name;
	private TextView city;
	LetIsGoAgentApplication application;
	/**
	 * Ids start empty and are replaced either by the server's stored binding or by the picker's
	 * selection; whichever arrives last wins.
	 */
	private String ProvinceID = "";
	private String CityID = "";
	private String RegionID = "";
	private CustomDialog mCustomDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind);
		findViewById(R.id.bind_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		account = (EditText) findViewById(R.id.account);
		name = (EditText) findViewById(R.id.name);
		city = (TextView) findViewById(R.id.city);
		city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), ProvinceActivity.class);
				Bundle bundle = new Bundle();
				// The "1" tag is passed to ProvinceActivity unchanged.
				bundle.putString("tag", "1");
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		findViewById(R.id.bind_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The card must be exactly 16 or exactly 19 ASCII digits. "1234567812345678"
				// passes, while a 17-digit value or one containing spaces fails.
				String reg = "^([0-9]{16}|[0-9]{19})$";
				if (account.getText().toString().matches(reg)) {
					ChangeBankInfo();
				} else {
					Toast.makeText(getApplicationContext(),
							"银行卡号必须是16位或19位", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// This is called once, from onCreate, so returning from the picker does not reload the
		// server data.
		GetBankInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		application = (LetIsGoAgentApplication) getApplication();
		// The label and ids change only when both a province and a city are set; otherwise the
		// current values are kept.
		if (application.getProvince() != null && application.getCity() != null) {
			String str = application.getProvince().getProvincename()
					+ application.getCity().getCityname();
			city.setText(str);

			ProvinceID = application.getProvince().getProvinceid();
			CityID = application.getCity().getCityid();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The shared selection is cleared so a later picker session does not start from this
		// screen's choice. application is set in onResume, which runs before onDestroy.
		application.setCity(null);
		application.setProvince(null);
	}

	void GetBankInfo() {
		String method = "GetBankInfo";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append(
				"AgentID="
						+ Preferences.getInstance(getApplicationContext()).getUserid());

		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {

					@Override
					public void run(Object obj) {
						try {
							JSONObject jsonObject = new JSONObject(obj
									.toString());
							String status = jsonObject.getString("status");
							// Only "-1" is treated as failure. Any other status reads result[0],
							// so an empty array throws and shows the network-error toast.
							if (("-1".equals(status))) {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "银行信息不完整",
										Toast.LENGTH_SHORT).show();
							} else {
								JSONArray jsonArray = jsonObject.getJSONArray("result");
								JSONObject jsonObject2 = jsonArray.getJSONObject(0);
								account.setText(jsonObject2.getString("AlipayAccount"));
								name.setText(jsonObject2.getString("AlipayName"));
								city.setText(jsonObject2.getString("AlipayProvince")+jsonObject2.getString("AlipayCity"));
								//设置省份ID和城市ID
								ProvinceID=jsonObject2.getString("AlipayProvinceID");
								CityID=jsonObject2.getString("AlipayCityID");
							}
						} catch (Exception e) {
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}

	void ChangeBankInfo() {
		showProgressDialog();
		String method = "ChangeBankInfo";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append(
				"AgentID="
						+ Preferences.getInstance(getApplicationContext())
								.getUserid());
		paramBuf.append("&").append(
				"AlipayAccount=" + account.getText().toString());
		paramBuf.append("&").append("AlipayName=" + Uri.encode(name.getText().toString()));
		paramBuf.append("&").append("AlipayProvinceID=" + ProvinceID);
		paramBuf.append("&").append("AlipayCityID=" + CityID);
		
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {

					@Override
					public void run(Object obj) {
						try {
							JSONObject jsonObject = new JSONObject(obj
									.toString());
							String status = jsonObject.getString("status");
							// Any status other than "0", including a missing status that throws,
							// shows an error and keeps the form open for another try.
							if (!("0".equals(status))) {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "网络出错",
										Toast.LENGTH_SHORT).show();
								dismissProgressDialog();
							} else {
								dismissProgressDialog();
								Toast.makeText(getApplicationContext(), "绑定成功",
										Toast.LENGTH_SHORT).show();
								// Finishing on success triggers onDestroy, which clears the shared
								// province and city selection.
								finish();
							}
						} catch (Exception e) {
							Logs.p(e);
							dismissProgressDialog();
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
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
	 * The dialog is created lazily once and reused for every submit.
	 */
	public void showProgressDialog() {
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		mCustomDialog.onStart();
	}
}
