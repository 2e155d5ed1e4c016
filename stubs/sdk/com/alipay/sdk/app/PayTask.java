/*
 * Stand-in for the Alipay mobile payment SDK (alipaySdk jar, class com.alipay.sdk.app.PayTask),
 * which no registry serves. PayType's WeChat choice goes through this same stand-in, as the app
 * has no WeChat payment SDK either. No money moves and nothing leaves the device.
 *
 * pay() answers like the real SDK, "resultStatus={..};memo={..};result={..}":
 * resultStatus 9000 = paid, 6001 = not paid (cancelled). It answers not paid unless a test has
 * called PayTask.setPaid(true); the setting stays until setPaid(false).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid = false;

	/** Test hook: true makes every later pay() answer paid (9000), false unpaid (6001). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public PayTask(Activity activity) {
	}

	/** Like the real SDK, to be called off the main thread. */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
