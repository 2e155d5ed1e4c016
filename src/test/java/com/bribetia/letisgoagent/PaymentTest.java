/*
 * Follows a payment from the shop's amount popup to CaptureActivity, which takes a photo and reads
 * a QR payment code, then to ResultActivity and the order list. amountPopup logs in as the partner
 * shop 1001 and stores the home screen in the main field, so it must run before nextStarted(main)
 * is used. takePhoto answers CaptureActivity's camera request by writing a JPEG containing a
 * ZXing-encoded QR code, or a blank one, to the requested file and returning RESULT_OK. Because
 * the tests build each screen themselves from the intent the previous screen started, every hop
 * can be checked in turn.
 */
package com.bribetia.letisgoagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetia.letisgoagent.mine.ResultActivity;
import com.bribetia.letisgoagent.order.Order;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Collecting a payment: the amount popup, CaptureActivity, ResultActivity. */
public class PaymentTest extends AppTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Set only by amountPopup, so it is null in a test that never opens the popup.
	 */
	private MainActivity main;

	/** The logged-in shop's home with its amount popup open. */
	private View amountPopup() {
		loginAs("1001");
		main = start(MainActivity.class, null);
		// The payment tile is visible only for the partner shop, and a filled order count shows
		// that the reply has arrived, so both must hold before tapping.
		waitFor(() -> main.findViewById(R.id.imageView1).getVisibility() == View.VISIBLE
				&& text(main.getWindow().getDecorView(), R.id.order_num).length() > 0);
		click(main, R.id.imageView1);
		// The popup is looked up through the application's shadow, which records the latest popup
		// shown by any screen.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** Answers the camera request: a photo holding a QR code of `code` (or a blank one when null). */
	private static void takePhoto(CaptureActivity capture, String code) throws Exception {
		IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(capture).clearNextStartedActivities(); // the camera start is also in the plain list
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		if (code != null) {
			// The matrix has the same 300x300 size as the photo, so each matrix cell maps to
			// exactly one pixel.
			BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
			for (int x = 0; x < 300; x++) {
				for (int y = 0; y < 300; y++) {
					// With a null code this loop is skipped and the photo stays plain white, which
					// must read as "no QR code".
					photo.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		}
		File file = new File(out.getPath());
		file.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(file);
		// JPEG at quality 95 means the decoder has to read the code through compression artefacts,
		// as with a real camera.
		photo.compress(Bitmap.CompressFormat.JPEG, 95, os);
		os.close();
		// The result carries no data, so CaptureActivity must read the file it named in
		// EXTRA_OUTPUT.
		shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void collectsThroughTheCameraAndTheOrderIsListed() throws Exception {
		View popup = amountPopup();
		((EditText) popup.findViewById(R.id.popu_edit)).setText("12.5");
		popup.findViewById(R.id.ok_btn).performClick();
		Intent scan = nextStarted(main);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("12.5", scan.getStringExtra("totalfee"));

		// The started intent is used to build CaptureActivity by hand, because Robolectric records
		// the start but does not launch the screen.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		assertEquals("收款金额：￥12.5", text(capture.getWindow().getDecorView(), R.id.scan_price));
		takePhoto(capture, "PAY13900000001");
		// awaitStarted waits for the server's reply, after which CaptureActivity starts the result
		// and finishes.
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, awaitStarted(capture)).setup().get();
		assertTrue(capture.isFinishing());
		View r = result.getWindow().getDecorView();
		assertEquals("支付成功", text(r, R.id.tv_result));
		assertEquals("收款: ￥12.50", text(r, R.id.tv_fee));
		assertEquals("用户: 13900000001", text(r, R.id.tv_username));
		// On success the return button is hidden.
		assertEquals(View.GONE, r.findViewById(R.id.returnbutton).getVisibility());

		Order order = start(Order.class, null);
		ListView lv = (ListView) order.findViewById(R.id.listview);
		// The list shows 10 rows while the total reads 14, so the total is not simply the row
		// count.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == 10);
		assertEquals("单数：14", text(order.getWindow().getDecorView(), R.id.totalnum));
		View first = lv.getAdapter().getView(0, null, lv);
		// The new order is the first row, with the fee in two-decimal form.
		assertEquals("12.50元", text(first, R.id.item_text2));
		assertEquals("13900000001", text(first, R.id.item_text4));
	}

	@Test
	public void refusesNoAmountNoCodeAndACodeOfNoUser() throws Exception {
		View popup = amountPopup();
		// With no amount typed, the popup shows a toast and starts nothing.
		popup.findViewById(R.id.ok_btn).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());

		// This CaptureActivity is built without the popup and takes its fee straight from the
		// extra.
		Intent scan = new Intent(context(), CaptureActivity.class).putExtra("totalfee", "20");
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		takePhoto(capture, null);
		assertEquals("未识别到二维码，请重新拍摄", ShadowToast.getTextOfLatestToast());
		// An unreadable photo leaves the screen open so the agent can try again.
		assertFalse(capture.isFinishing());

		// Tapping the preview issues a new camera request, which the next takePhoto picks up.
		click(capture, R.id.preview_view); // asks the camera again
		takePhoto(capture, "PAY00000000");
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, awaitStarted(capture)).setup().get();
		View r = result.getWindow().getDecorView();
		assertEquals("无效的付款码", text(r, R.id.tv_result));
		// A code that matches no user hides the fee and offers the return button instead.
		assertEquals(View.GONE, r.findViewById(R.id.tv_fee).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.returnbutton).getVisibility());
	}
}
