/*
 * Builds the fixed no-network reply that callbacks parse like a server reply, with the stored code
 * as status and a fixed message as result.
 */
package com.comm.data.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply HttpUtils hands to a callback when there is no network. Its toString() is JSON text,
 * {"status":"<code>","result":"<message>"}, where code is the value given to setResult (HttpUtils
 * gives -100), so it is never the success status "0".
 */
public class TransJsonObject {
	/**
	 * Unset, the status text is "-1".
	 */
	private int result = -1;

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// Example: setResult(-100) gives "status":"-100", and setResult(0) gives "-1".
			json.put("status", String.valueOf(result == 0 ? -1 : result));
			json.put("result", "网络连接不可用，请检查网络");
		} catch (JSONException e) {
			// put with a non-null name does not throw
		}
		return json.toString();
	}
}
