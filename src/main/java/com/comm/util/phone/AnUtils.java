/*
 * Asks the ConnectivityManager whether a network is usable.
 */
package com.comm.util.phone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Phone state helpers.
 */
public class AnUtils {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetWorkConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without the service, the device counts as offline.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null, which gives false.
		return info != null && info.isConnected();
	}
}
