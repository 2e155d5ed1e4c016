/*
 * Handles callbacks from the push SDK. When a notification is shown, it is saved through
 * NotificationService with a local timestamp, and then a broadcast is sent so the list screen
 * refreshes. A registration result writes a token into Preferences; on failure the token already
 * stored there is written back. A pass-through text message whose custom content has FromType "2"
 * copies order fields onto the application object. The remaining callbacks only log their result.
 */
package com.bribetia.letisgoagent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.common.util.Preferences;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

    public static final String LogTag = "TPushReceiver";
    /**
     * One Intent instance is reused for every refresh broadcast, and it never carries extras.
     */
    private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	/**
	 * Assigned only inside onTextMessage, so it stays null until the first pass-through message
	 * arrives.
	 */
	LetIsGoAgentApplication application;
    private void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNotifactionShowedResult(Context context,
            XGPushShowedResult notifiShowedRlt) {
        // The SDK callbacks are guarded against null arguments, and nothing is recorded or
        // broadcast in that case.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        XGNotification notific = new XGNotification();
        notific.setMsg_id(notifiShowedRlt.getMsgId());
        notific.setTitle(notifiShowedRlt.getTitle());
        notific.setContent(notifiShowedRlt.getContent());
        notific.setNotificationActionType(notifiShowedRlt
                .getNotificationActionType());
        notific.setActivity(notifiShowedRlt.getActivity());
        // The timestamp is local time at seconds precision, formatted with the default locale's
        // SimpleDateFormat.
        notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(Calendar.getInstance().getTime()));
        // The notification is saved before the custom content is parsed, so malformed JSON still
        // leaves a stored record and still triggers the broadcast.
        NotificationService.getInstance(context).save(notific);
        // 获取自定义key-value
        String customContent = notifiShowedRlt.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                System.out.println(obj.toString()+"-----------------------------------");
                // isNull is true both when the key is absent and when it holds JSON null, so
                // getString is only reached for a present value.
                if (!obj.isNull("type")) {
                    obj.getString("type");
                }
            } catch (JSONException e) {
                // A parse failure is only printed, and control falls through to the refresh
                // broadcast.
                e.printStackTrace();
            }
        }
        // 刷新主界面
        context.sendBroadcast(intent);

    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Here an error code of 0 means success; any other value is appended to the failure text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);

    }

    // 通知被点击
    @Override
    public void onNotifactionClickedResult(Context context,
            XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = null;
        // An action type of 0 means clicked and 2 means cleared. Any other type leaves text as
        // null when it reaches the final log call.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
            XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        String token = "";
        // On success the SDK token replaces whatever Preferences held.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            token = message.getToken();
            
        } else {
            text = message + "注册失败，错误码：" + errorCode;
            // On failure the stored token is read back, so the following setToken leaves
            // Preferences unchanged. For example, if the stored token is "abc" and the error code
            // is 5, it still stores "abc".
            token = Preferences.getInstance(context).getToken();
        }
		 Preferences.getInstance(context).setToken(token);
        Log.d(LogTag, text);

    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    	
        String text = "收到消息:" + message.toString();
        // This cast requires the manifest's application class to be LetIsGoAgentApplication.
        application = (LetIsGoAgentApplication) context.getApplicationContext();
		
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                System.out.println(customContent+"-------------------------------------------------");
                System.out.println(obj.toString()+"-----------------------------------");
                if (!obj.isNull("FromType")) {
                    String value = obj.getString("FromType");
                    // FromType is compared as a string, so a numeric JSON 2 read via getString
                    // still gives "2".
                    if(value.equals("2")){
						// orderid, fee and orderno are read with getString, which throws if a key
						// is missing. Because the setters run in order, a missing "fee" leaves
						// isOk and orderid already updated while fee and orderno keep their old
						// values.
						String orderid = obj.getString("orderid");
                    	application.setIsOk("1");
						application.setOrderid(orderid);
						application.setFee(obj.getString("fee"));
						application.setOrderno(obj.getString("orderno"));
                    }
                    Log.d(LogTag, "get custom value:" + value);
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);
    }
}
