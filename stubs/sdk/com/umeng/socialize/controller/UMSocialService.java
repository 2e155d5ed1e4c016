package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMWXHandler;

/**
 * Stand-in for the Umeng share SDK's UMSocialService (no registry serves that SDK). Instead of
 * the SDK's own share panel, openShare hands the share to Android's share chooser:
 * Intent.createChooser of an ACTION_SEND "text/plain" intent whose EXTRA_TEXT is the share
 * content, followed on a new line by the link given to supportWXPlatform (or
 * supportWXCirclePlatform) unless the content already holds it, and whose EXTRA_SUBJECT is the
 * WeChat title (else the moments title). The share image is kept but not sent.
 */
public class UMSocialService {
	private final String descriptor;
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareMedia(UMImage image) {
		this.shareMedia = image;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/**
	 * Opens the chooser from the given activity; forceLogin is not used.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		String text = shareContent == null ? "" : shareContent;
		String title = null;
		String link = null;
		UMWXHandler wx = config.getWXHandler();
		UMWXHandler circle = config.getCircleHandler();
		if (wx != null) {
			title = wx.getWXTitle();
			link = wx.getTargetUrl();
		}
		if (circle != null) {
			if (title == null) {
				title = circle.getCircleTitle();
			}
			if (link == null) {
				link = circle.getTargetUrl();
			}
		}
		if (link != null && link.length() > 0 && !text.contains(link)) {
			text = text.length() == 0 ? link : text + "\n" + link;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}
}
