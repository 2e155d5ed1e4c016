package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGPushTextMessage: a pass-through message (see
 * XGPushBaseReceiver for the broadcast it comes from).
 */
public class XGPushTextMessage {
	/**
	 * Unlike the XG SDK, this stub has no getters for title or content.
	 */
	private final String title;
	private final String content;
	private final String customContent;

	XGPushTextMessage(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	/** The custom key-values as JSON text, or null. */
	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [title=" + title + ", content=" + content
				+ ", customContent=" + customContent + "]";
	}
}
