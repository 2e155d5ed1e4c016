package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng share SDK's UMServiceFactory (no registry serves that SDK).
 */
public class UMServiceFactory {

	/**
	 * A new share service; the descriptor and type are only kept for the record.
	 */
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService(descriptor);
	}
}
