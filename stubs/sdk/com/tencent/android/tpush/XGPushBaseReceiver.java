package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Tencent XG push SDK's XGPushBaseReceiver (no registry serves that SDK): an
 * abstract BroadcastReceiver that turns the push service's broadcasts into the seven callbacks.
 * Here anything (a test, a tool) may send them; the extras are this stand-in's own:
 *
 * ACTION_PUSH_MESSAGE ("com.tencent.android.tpush.action.PUSH_MESSAGE"), extra "type":
 * - "text" (or no type): a pass-through message -> onTextMessage, with XGPushTextMessage of
 *   "title", "content", "custom_content" (JSON text, e.g. {"FromType":"2","orderid":..}).
 * - "notification": a notification was shown -> onNotifactionShowedResult, with
 *   XGPushShowedResult of "msgId" (long), "title", "content", "custom_content",
 *   "action_type" (int), "activity".
 *
 * ACTION_FEEDBACK ("com.tencent.android.tpush.action.FEEDBACK"), extra "type":
 * - "register": onRegisterResult(errorCode, XGPushRegisterResult of "token").
 * - "unregister": onUnregisterResult(errorCode).
 * - "set_tag" / "delete_tag": onSetTagResult / onDeleteTagResult(errorCode, "tag").
 * - "clicked": onNotifactionClickedResult with XGPushClickedResult of "msgId" (long), "title",
 *   "content", "custom_content", "action_type" (long: 0 opened, 2 cleared).
 * "errorCode" is an int extra, 0 (success) when absent. Other actions and types are ignored.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		int errorCode = intent.getIntExtra("errorCode", 0);
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String custom = intent.getStringExtra("custom_content");
		long msgId = intent.getLongExtra("msgId", 0L);
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			if (type == null || "text".equals(type)) {
				onTextMessage(context, new XGPushTextMessage(title, content, custom));
			} else if ("notification".equals(type)) {
				onNotifactionShowedResult(context, new XGPushShowedResult(msgId, title, content,
						custom, intent.getIntExtra("action_type", 0), intent.getStringExtra("activity")));
			}
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			if ("register".equals(type)) {
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
			} else if ("unregister".equals(type)) {
				onUnregisterResult(context, errorCode);
			} else if ("set_tag".equals(type)) {
				onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
			} else if ("delete_tag".equals(type)) {
				onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
			} else if ("clicked".equals(type)) {
				onNotifactionClickedResult(context, new XGPushClickedResult(msgId, title, content,
						custom, intent.getLongExtra("action_type", 0L)));
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
