/*
 * Reads the three extras in onCreate and joins the registration group activity6. A pay button
 * builds the order string and runs PayTask on a worker thread, whose result string comes back as a
 * message to mHandler on the main thread. There resultStatus is extracted; on success every screen
 * in activity6, this one included, is finished and the list is emptied.
 */
package com.bribetia.letisgoagent.regist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bribetia.letisgoagent.LetIsGoAgentApplication;
import com.bribetia.letisgoagent.R;

/**
 * 支付市场管理费。RegistOk 传入 AgentID, fee, IsAgent。
 * 支付宝、微信都经支付 SDK（PayTask）支付；支付成功后关闭 activity6 中的注册界面。
 */
public class PayType extends Activity {

	private static final int SDK_PAY_FLAG = 1;
	private String AgentID, fee, IsAgent;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				// 9000 = 支付成功
				if ("9000".equals(getResultStatus((String) msg.obj))) {
					Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
					for (Activity act : LetIsGoAgentApplication.activity6)
						act.finish();
					// Cleared after finishing, so a later registration does not finish screens
					// that are already gone.
					LetIsGoAgentApplication.activity6.clear();
				} else {
					Toast.makeText(getApplicationContext(), "支付未完成", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paytype);

		LetIsGoAgentApplication.activity6.add(this);

		// The screen must be started with extras; without them getExtras() returns null and
		// onCreate throws.
		AgentID = getIntent().getExtras().getString("AgentID");
		fee = getIntent().getExtras().getString("fee");
		IsAgent = getIntent().getExtras().getString("IsAgent");

		TextView feeText = (TextView) findViewById(R.id.paytype_fee);
		feeText.setText("应付金额：￥" + fee);

		//返回
		findViewById(R.id.paytype_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//支付宝支付
		findViewById(R.id.aplipay_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay("alipay");
			}
		});

		//微信支付
		findViewById(R.id.wechat_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pay("wechat");
			}
		});
	}

	// 支付 SDK 须在子线程中调用
	void pay(String payType) {
		// For AgentID "A1", IsAgent "1", fee "100" and alipay it yields
		// out_trade_no="A1"&subject="合作伙伴市场管理费"&total_fee="100"&pay_type="alipay". Any IsAgent
		// other than "1", null included, takes the other subject.
		final String orderInfo = "out_trade_no=\"" + AgentID + "\"&subject=\""
				+ ("1".equals(IsAgent) ? "合作伙伴" : "代理商") + "市场管理费\"&total_fee=\"" + fee
				+ "\"&pay_type=\"" + payType + "\"";
		new Thread(new Runnable() {
			public void run() {
				PayTask payTask = new PayTask(PayType.this);
				String result = payTask.pay(orderInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	// 取出 resultStatus={...} 中的值
	static String getResultStatus(String result) {
		if (result == null)
			return "";
		// For "resultStatus={9000};memo={};result={}" the first part matches and "9000" is
		// returned. A reply with no such part gives "", which the handler treats as not paid.
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}"))
				return part.substring("resultStatus={".length(), part.length() - 1);
		}
		return "";
	}
}
