/*
 * Imitates push deliveries by broadcasting the push library's actions, with a "type" extra
 * choosing which kind of event MessageReceiver handles. A text message whose custom_content has
 * FromType "2" makes the open home screen show a dialog offering the orders. A "register" feedback
 * stores the token in Preferences, and a shown notification is written to the NotificationService
 * SQLite database. After each broadcast the main looper is idled, so receivers and their posted
 * work finish before the assertions run.
 */
package com.bribetia.letisgoagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bribetia.letisgoagent.order.Order;
import com.common.util.Preferences;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Push messages through MessageReceiver and the push stand-in. */
public class PushTest extends AppTestBase {

	/**
	 * Extras come in key, value pairs, so an odd count throws on the missing value.
	 */
	private static void push(String action, String type, String... extras) {
		Intent i = new Intent(action).putExtra("type", type);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		context().sendBroadcast(i);
		// Idling delivers the broadcast and anything it posts before push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Yields null when there is no dialog, when it is closed, or when it lacks the custom
		// message view, so the wait simply keeps polling.
		View m = d == null || !d.isShowing() ? null : d.findViewById(R.id.my_dialog_message2);
		return m instanceof TextView ? ((TextView) m).getText().toString() : null;
	}

	@Test
	public void paymentMessageMakesHomeOfferTheOrders() {
		loginAs("1001");
		MainActivity main = start(MainActivity.class, null);
		// FromType "2" marks a payment; the JSON also carries the order id, fee and order number.
		push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "text", "title", "收款", "content", "支付成功",
				"custom_content", "{\"FromType\":\"2\",\"orderid\":\"14\",\"fee\":\"12.50\",\"orderno\":\"F14\"}");
		waitFor(() -> "支付完成,查看订单".equals(dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok2).performClick();
		Intent order = nextStarted(main);
		assertEquals(Order.class.getName(), order.getComponent().getClassName());
		// The application's payment flag is null again once the orders have been opened.
		assertNull(((LetIsGoAgentApplication) main.getApplication()).getIsOk());
	}

	@Test
	public void registrationTokenAndShownNotificationAreKeptOtherMessagesSetNoPayment() {
		push(XGPushBaseReceiver.ACTION_FEEDBACK, "register", "token", "tok-42");
		assertEquals("tok-42", Preferences.getInstance(context()).getToken());

		Intent shown = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("type", "notification")
				.putExtra("msgId", 7L).putExtra("title", "新订单").putExtra("content", "收到一笔付款")
				.putExtra("custom_content", "{\"type\":\"1\"}");
		context().sendBroadcast(shown);
		shadowOf(Looper.getMainLooper()).idle();
		// The database is opened read-only by the name NotificationService declares, so the test
		// reads exactly what the receiver wrote.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath(NotificationService.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT msg_id, title, content FROM notification", null);
		// Exactly one row shows that the notification was stored once.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(7L, c.getLong(0));
		assertEquals("新订单", c.getString(1));
		assertEquals("收到一笔付款", c.getString(2));
		c.close();
		db.close();

		// FromType "1" is not a payment, so the application's flag stays null.
		push(XGPushBaseReceiver.ACTION_PUSH_MESSAGE, "text", "custom_content", "{\"FromType\":\"1\",\"orderid\":\"3\"}");
		assertNull(((LetIsGoAgentApplication) context()).getIsOk());
	}
}
