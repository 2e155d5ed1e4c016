/*
 * Strips characters from user text before it goes into request parameters.
 */
package com.common.util;

/**
 * Text helpers.
 */
public class Tools {

	/**
	 * Cleans text the user typed before it is URL-encoded into a request: null becomes "", the
	 * quote marks, angle brackets and backslashes are dropped (they would reach the server's
	 * SQL and pages as they are) and the ends are trimmed. Never returns null.
	 */
	public static String replaceString(String str) {
		if (str == null) {
			return "";
		}
		// Example: " a'b<c> " gives "abc".
		return str.replaceAll("['\"<>\\\\]", "").trim();
	}
}
