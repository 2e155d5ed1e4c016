/*
 * Turns a phone number into a dialer screen for the calling Activity.
 */
package com.bribetia.letisgoagent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone helpers of the screens.
 */
public class Tools {

	/**
	 * Opens the dialer with the number filled in (ACTION_DIAL: the user places the call).
	 */
	public static void call(String phone, Activity activity) {
		// Spaces around the number are trimmed; a null number opens the dialer with an empty
		// "tel:" number.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone.trim())));
		activity.startActivity(intent);
	}
}
