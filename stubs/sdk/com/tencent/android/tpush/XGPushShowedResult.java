package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's XGPushShowedResult: a notification that was shown (see
 * XGPushBaseReceiver for the broadcast it comes from).
 */
public class XGPushShowedResult {
	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;
	private final int notificationActionType;
	private final String activity;

	XGPushShowedResult(long msgId, String title, String content, String customContent,
			int notificationActionType, String activity) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
		this.notificationActionType = notificationActionType;
		this.activity = activity;
	}

	public long getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	/** The custom key-values as JSON text, or null. */
	public String getCustomContent() {
		return customContent;
	}

	public int getNotificationActionType() {
		return notificationActionType;
	}

	public String getActivity() {
		return activity;
	}
}
