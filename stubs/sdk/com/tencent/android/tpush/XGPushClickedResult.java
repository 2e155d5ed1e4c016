package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult: a notification the user opened
 * (action type 0) or cleared (2); see XGPushBaseReceiver for the broadcast it comes from.
 */
public class XGPushClickedResult {
	/**
	 * Unlike the XG SDK's class, this stub has no getters for msgId, title or content.
	 */
	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;
	private final long actionType;

	XGPushClickedResult(long msgId, String title, String content, String customContent,
			long actionType) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
		this.actionType = actionType;
	}

	public long getActionType() {
		return actionType;
	}

	/** The custom key-values as JSON text, or null. */
	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content="
				+ content + ", customContent=" + customContent + ", actionType=" + actionType + "]";
	}
}
