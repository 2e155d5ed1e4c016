package com.common.util;

import android.util.Log;

/**
 * Debug logging; it never throws, also for a null message.
 */
public class L {
	private static final String TAG = "LetIsGo";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
