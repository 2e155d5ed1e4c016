/*
 * Rewrites server addresses from a system property, so the app can be pointed at another server,
 * as the tests do with their stub server.
 */
package com.comm.util.http;

/**
 * The server setting: the Java system property letisgo.server, a base URL such as
 * http://127.0.0.1:18088/. When it is set, it takes the place of the scheme, host and port of an
 * address that the code names, and the path stays; unset, the address stays as it is.
 */
public final class ServerSetting {
	public static final String PROPERTY = "letisgo.server";

	private ServerSetting() {
	}

	public static String at(String address) {
		String base = System.getProperty(PROPERTY);
		if (base == null || base.length() == 0) {
			return address;
		}
		int scheme = address.indexOf("://");
		int slash = address.indexOf('/', scheme < 0 ? 0 : scheme + 3);
		String path = slash < 0 ? "" : address.substring(slash + 1);
		return (base.endsWith("/") ? base : base + "/") + path;
	}
}
