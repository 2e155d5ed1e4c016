package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK's UMWXHandler (no registry serves that SDK): the WeChat (or
 * moments) settings of a share, that is its link and title.
 */
public class UMWXHandler {
	private final String appId;
	private final String targetUrl;
	private String wxTitle;
	private String circleTitle;

	public UMWXHandler(String appId, String targetUrl) {
		this.appId = appId;
		this.targetUrl = targetUrl;
	}

	public void setWXTitle(String title) {
		this.wxTitle = title;
	}

	public void setCircleTitle(String title) {
		this.circleTitle = title;
	}

	public String getWXTitle() {
		return wxTitle;
	}

	public String getCircleTitle() {
		return circleTitle;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
