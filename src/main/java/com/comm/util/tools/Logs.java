/*
 * Writes debug lines and caught exceptions to the Android log under one tag.
 */
package com.comm.util.tools;

import android.util.Log;

/**
 * Debug logging used all over the code; it never throws, also for a null message.
 */
public class Logs {
	private static final String TAG = "LetIsGo";

	public static void p(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void p(Throwable e) {
		// The exception is logged as a warning with its stack trace.
		Log.w(TAG, String.valueOf(e), e);
	}
}
