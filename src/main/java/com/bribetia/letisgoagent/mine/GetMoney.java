/*
 * Shows an agent's withdrawable balance and sends withdrawal requests. On create it asks the
 * server for the balance with GetIndexInfo, then shows it. Only after a successful reply does it
 * wire the confirm button, whose handler checks the typed amount against that balance before
 * calling GetCash. A successful withdrawal opens the MoneyList history screen. The back control
 * finishes with result code 11.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class GetMoney extends Activity {
	
	private EditText edit;
	private TextView total;
	private Button button;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.getmoney);
		
		findViewById(R.id.get_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent data = new Intent();
		        // The caller receives result code 11 with an empty Intent, then finish() returns
		        // to it.
		        setResult(11, data);
		        finish();				
			}
		});
		
		edit = (EditText) findViewById(R.id.tixian_edit);
		total = (TextView) findViewById(R.id.total_fee);
		button = (Button) findViewById(R.id.tixian_ok);
		
		findViewById(R.id.tixian_list).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), MoneyList.class);
				startActivity(intent);
			}
		});
		
		// The balance reply also arms the confirm button, so until that reply arrives a tap on the
		// button does nothing.
		GetIndexInfo();
	}
	
	void GetIndexInfo() {
		String method = "GetIndexInfo";
		StringBuffer paramBuf = new StringBuffer();
		// Parameters form a query fragment, each prefixed with "&"; AgentID is the stored user id.
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {

			@Override
			public void run(Object obj) {

				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					String status = jsonObject.getString("status");
					// Any status other than "0" is a failure and returns before the button gets
					// its listener.
					if (!"0".equals(status)) {
						Log.d("", "获取数据失败！" + "status = " + status);
						Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
						return;
					}
					
					DecimalFormat df  = new  DecimalFormat("########.00");  
					JSONObject jsonObject2 = jsonObject.getJSONObject("result");
					
					// The raw balance string is captured as final, so the click handler compares
					// against the balance from this reply.
					final String fee = jsonObject2.getString("LeftFree");
					total.setText(jsonObject2.getString("LeftFree") + "元");
					
					button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Checks run in order: empty input, amount above balance, missing
							// Alipay account. The request is sent only when all three pass. For
							// example, 100.5 against a balance of "100.00" is rejected.
							// A lone decimal point counts as empty input.
							if (edit.getText().toString().replace(".", "").equals("")) {
								Toast.makeText(getApplicationContext(), "请输入提现金额", Toast.LENGTH_SHORT).show();
							} else if (Float.valueOf(edit.getText().toString()) > Float.valueOf(fee)) {
								Toast.makeText(getApplicationContext(), "提现金额不得大于剩余金额", Toast.LENGTH_SHORT).show();
							} else if (Preferences.getInstance(getApplicationContext()).getAlipayAccount().equals("")) {
								Toast.makeText(getApplicationContext(), "请完善您的账号信息", Toast.LENGTH_SHORT).show();
							} else {
								GetCash();
							}
						}
					});
				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	void GetCash() {
		String method = "GetCash";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		// The amount is sent exactly as typed, without reformatting.
		paramBuf.append("&").append("Amount=" + edit.getText().toString());
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {

			@Override
			public void run(Object obj) {

				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					// This reply carries its status under "result", and on failure that same text
					// is shown as the toast.
					String status = jsonObject.getString("result");
					if (!"0".equals(status)) {
						Log.d("", "获取数据失败！" + "status = " + status);
						Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
						return;
					}
					Toast.makeText(getApplicationContext(), "提现成功，待后台审核", Toast.LENGTH_SHORT).show();
					// On success the withdrawal history opens on top of this screen.
					Intent intent = new Intent(getApplicationContext(), MoneyList.class);
					startActivity(intent);
				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
