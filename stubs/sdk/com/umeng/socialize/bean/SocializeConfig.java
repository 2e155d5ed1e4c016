package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.sso.UMWXHandler;

/**
 * Stand-in for the Umeng share SDK's SocializeConfig (no registry serves that SDK): keeps the
 * WeChat and WeChat-moments settings that UMSocialService.openShare reads.
 */
public class SocializeConfig {
	private UMWXHandler wxHandler;
	private UMWXHandler circleHandler;

	public UMWXHandler supportWXPlatform(Context context, String appId, String contentUrl) {
		wxHandler = new UMWXHandler(appId, contentUrl);
		return wxHandler;
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		circleHandler = new UMWXHandler(appId, contentUrl);
		return circleHandler;
	}

	public UMWXHandler getWXHandler() {
		return wxHandler;
	}

	public UMWXHandler getCircleHandler() {
		return circleHandler;
	}
}
