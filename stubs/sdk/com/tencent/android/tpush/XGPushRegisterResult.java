package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGPushRegisterResult: the device token of a
 * registration (see XGPushBaseReceiver for the broadcast it comes from).
 */
public class XGPushRegisterResult {
	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	/** The device token, "" when none was given. */
	public String getToken() {
		return token == null ? "" : token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
