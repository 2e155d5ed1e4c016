/*
 * Tests the user spread screens. TuiGuang lists spreads ten at a time, its rows open MyTuiGuang,
 * 新建 opens the NewTui form, and two buttons open the registration QR code and the visit counts.
 * Form fields are filled through EditActivity, and the picture comes from a camera step followed
 * by a crop. Each result is handed back with receiveResult, in the order the form asked for it. QR
 * codes are read back from the shown bitmap with ZXing, and the public helpers let AgentSpreadTest
 * drive the same screens.
 */
package com.bribetia.letisgoagent.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user spreads (mine/TuiGuang and its screens); helpers are shared with AgentSpreadTest. */
public class SpreadTest extends AppTestBase {

	// ---------------------------------------------------------------- jobs

	@Test
	public void listPagesRefreshesAndOpensDetails() {
		// Kept as a controller so the screen can be stopped and restarted later, as on return from
		// the details.
		ActivityController<TuiGuang> c = fromHome(R.id.lkgm, TuiGuang.class);
		TuiGuang screen = c.get();
		ListView list = screen.findViewById(R.id.tuiguang_listview);
		waitForRows(list, 10);
		// Row 0 is the current spread, which the delete test shows cannot be removed.
		assertEquals("悦商贸欢迎您", rowTitle(list, 0));
		assertEquals("推广活动1", rowTitle(list, 1));
		View pull = screen.findViewById(R.id.main_pull_refresh_view);
		// A pull up (false) appends page two, and a pull down (true) reloads page one alone.
		pull(pull, false);
		waitForRows(list, 13);
		assertEquals("推广活动12", rowTitle(list, 12));
		pull(pull, true);
		waitForRows(list, 10);
		pull(pull, false);
		waitForRows(list, 13);
		// a row opens its details; coming back reloads page 1, without repeated rows
		list.performItemClick(null, 1, 1);
		Intent details = startedOf(screen, MyTuiGuang.class.getName());
		assertEquals("2", details.getStringExtra("SpreadID"));
		assertEquals("推广活动1", details.getStringExtra("Title"));
		assertEquals("2", details.getStringExtra("tag"));
		// The restart must reload page one, replacing the 13 rows rather than adding to them.
		c.pause().stop().restart().start().resume();
		waitForRows(list, 10);
		// Idling longer gives any second reload time to run, so repeated rows would show in
		// distinctTitles.
		idle(500);
		assertEquals(10, distinctTitles(list));
		// a screen started from here reports a change (result 1): page 1 again, not page 2 appended
		pull(pull, false);
		waitForRows(list, 13);
		reportChange(screen);
		// The result from the 新建 form must reset the list to page one rather than fetch page two
		// again.
		waitForRows(list, 10);
	}

	@Test
	public void deletesThroughSwipeMenuButNotTheDefault() {
		TuiGuang screen = fromHome(R.id.lkgm, TuiGuang.class).get();
		ListView list = screen.findViewById(R.id.tuiguang_listview);
		waitForRows(list, 10);
		// The current spread in row 0 is refused with a toast, and the count stays at 10.
		swipeDelete(list, 0);
		assertEquals("当前推广不能删除", ShadowToast.getTextOfLatestToast());
		assertEquals(10, list.getAdapter().getCount());
		// Removing row 2 locally moves 推广活动3 up into its place.
		swipeDelete(list, 2);
		waitForToast("删除成功");
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("推广活动3", rowTitle(list, 2));
		// the server forgot it: a refresh still shows 10 rows, now up to 推广活动10
		pull(screen.findViewById(R.id.main_pull_refresh_view), true);
		waitForRows(list, 10);
		assertEquals("推广活动10", rowTitle(list, 9));
	}

	@Test
	public void newSpreadWithCameraPictureJoinsTheListWithItsQrCode() throws Exception {
		TuiGuang screen = fromHome(R.id.lkgm, TuiGuang.class).get();
		final ListView list = screen.findViewById(R.id.tuiguang_listview);
		waitForRows(list, 10);
		click(screen, R.id.new_tui);
		// The form is started for a result, so its outcome can be handed back to the list.
		IntentForResult toNew = shadowOf(screen).getNextStartedActivityForResult();
		NewTui form = Robolectric.buildActivity(NewTui.class, toNew.intent).setup().get();
		assertEquals("新建用户推广", text(form, R.id.new_title));
		edit(form, R.id.rel, "春季 推广");
		edit(form, R.id.tui_content, "注册送礼");
		// rb_girl is the hide choice here, as the details later show 我的信息：隐藏.
		form.findViewById(R.id.rb_girl).performClick();
		pictureByCamera(form);
		// a reply that is not JSON: the spinner goes away and the form stays for another try
		server.breakNext("AddSpread");
		click(form, R.id.rebate_rule);
		waitForToast("网络出错");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
		click(form, R.id.rebate_rule);
		// The second try succeeds and the form finishes. Its result is then given to the list by
		// hand.
		waitFor(form::isFinishing);
		shadowOf(screen).receiveResult(toNew.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// The new spread shows as row 1, right after the current spread.
		waitFor(() -> rowTitle(list, 1).equals("春季 推广"));
		// its details: the hide choice, and a QR code with SpreadID*1000000+AgentID beyond int
		list.performItemClick(null, 1, 1);
		MyTuiGuang d = build(MyTuiGuang.class, startedOf(screen, MyTuiGuang.class.getName()));
		assertEquals("注册送礼", text(d, R.id.textview5));
		assertEquals("我的信息：隐藏", text(d, R.id.textview8));
		// 3 × 1000000 + 1001 = 3000001001, which is above Integer.MAX_VALUE of 2147483647.
		assertEquals("http://share.example/share/Default1.aspx?SpreadID=3000001001", qrText(d.findViewById(R.id.code_logo)));
	}

	@Test
	public void detailsShowFieldsAndQrThenEditAndShareTheNewFields() throws Exception {
		TuiGuang screen = fromHome(R.id.lkgm, TuiGuang.class).get();
		ListView list = screen.findViewById(R.id.tuiguang_listview);
		waitForRows(list, 10);
		list.performItemClick(null, 1, 1);
		final MyTuiGuang d = build(MyTuiGuang.class, startedOf(screen, MyTuiGuang.class.getName()));
		assertEquals("查看用户推广", text(d, R.id.my_tuiguang_title));
		// Fields in the order details reads them: title, name, phone, region, address, content,
		// then shown or hidden.
		assertEquals("推广活动1|张三|13800000001|北京市北京市朝阳区|朝阳区建国路88号|第1期推广：注册即送优惠券|我的信息：显示",
				details(d));
		// SpreadID 2 gives 2 × 1000000 + 1001 = 2001001.
		assertEquals("http://share.example/share/Default1.aspx?SpreadID=2001001", qrText(d.findViewById(R.id.code_logo)));
		click(d, R.id.modify);
		IntentForResult toEdit = shadowOf(d).getNextStartedActivityForResult();
		NewTui form = build(NewTui.class, toEdit.intent);
		assertEquals("修改用户推广", text(form, R.id.new_title));
		assertEquals("推广活动1", text(form, R.id.tui_title));
		edit(form, R.id.rel, "推广活动1 新版");
		edit(form, R.id.tui_content, "新版内容");
		form.findViewById(R.id.rb_girl).performClick();
		click(form, R.id.rebate_rule);
		// After 修改成功 the form finishes, and its result goes back to the details, which must redraw
		// from the saved fields.
		waitForToast("修改成功");
		assertTrue(form.isFinishing());
		shadowOf(d).receiveResult(toEdit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(() -> text(d, R.id.textview1).equals("推广活动1 新版"));
		assertEquals("推广活动1 新版|张三|13800000001|北京市北京市朝阳区|朝阳区建国路88号|新版内容|我的信息：隐藏", details(d));
		// the next edit and the share take the new fields, not the starting intent's
		click(d, R.id.modify);
		Intent again = shadowOf(d).getNextStartedActivityForResult().intent;
		// IsHide 1 matches the hide choice made with rb_girl.
		assertEquals("推广活动1 新版|新版内容|1", again.getStringExtra("Title") + "|" + again.getStringExtra("Content") + "|"
				+ again.getStringExtra("IsHide"));
		click(d, R.id.share_button);
		Intent share = startedOf(d, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is the content followed directly by the share link carrying SpreadID and
		// agentid.
		assertEquals("新版内容" + server.baseUrl() + "share/Default.aspx?SpreadID=2&agentid=1001",
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("推广活动1 新版", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void registrationQrCodeIsTheOneHomeNamed() throws Exception {
		TuiGuang screen = fromHome(R.id.lkgm, TuiGuang.class).get();
		assertEquals("用户二维码注册", text(screen, R.id.code_button));
		click(screen, R.id.code_button);
		TuiGuangCode code = build(TuiGuangCode.class, startedOf(screen, TuiGuangCode.class.getName()));
		assertEquals("用户推广二维码", text(code, R.id.tuiguang_title));
		assertEquals("扫一扫，立即注册用户", text(code, R.id.content));
		// For login 1001 the code must hold the registration link with code=A1001.
		assertEquals(server.baseUrl() + "wap/reguser.aspx?code=A1001", qrText(code.findViewById(R.id.logo)));
	}

	@Test
	public void visitCountsAndList() {
		TuiGuang screen = fromHome(R.id.lkgm, TuiGuang.class).get();
		click(screen, R.id.visit_button);
		VisitCount v = build(VisitCount.class, startedOf(screen, VisitCount.class.getName()));
		ListView rows = v.findViewById(R.id.visit_listview);
		waitForRows(rows, 10);
		// Seed visits are 0, 0, 0, 1, 1 and 3 days ago plus 1, 1, 1 and 2 months ago. visitTotals
		// counts them by the current calendar, so a visit 3 days ago on the 2nd falls in last
		// month.
		int[] n = visitTotals(new int[] { 0, 0, 0, 1, 1, 3 }, new int[] { 1, 1, 1, 2 });
		assertEquals("上月访问量: " + n[0] + "\t\t本月访问量: " + n[1], text(v, R.id.fee_total));
		assertEquals("昨日访问量: " + n[2] + "\t\t今日访问量: " + n[3], text(v, R.id.alldeliveryfee));
		assertEquals("北京市朝阳区 192.0.2.12", visitRow(rows, 0));
		assertEquals("广东省广州市 192.0.2.19", visitRow(rows, 9));
	}

	@Test
	public void newSpreadRefusesMissingFieldsLocallyAndOnTheServer() throws Exception {
		NewTui form = start(NewTui.class, null);
		// Confirming an empty EditActivity is refused with a toast, and EditActivity stays open.
		form.findViewById(R.id.rel).performClick();
		EditActivity e = build(EditActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);
		click(e, R.id.rebate_rule);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		// title and content but no picture: refused before any request
		edit(form, R.id.rel, "  ");
		edit(form, R.id.tui_content, "内容");
		click(form, R.id.rebate_rule);
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
		// with a picture the blank title goes to the server, which refuses it too
		pictureByCamera(form);
		ShadowToast.reset();
		form.findViewById(R.id.rebate_rule).performClick();
		// No toast appears at once, since the refusal arrives later with the server's reply.
		assertEquals(0, ShadowToast.shownToastCount());
		waitForToast("请完善信息");
		assertFalse(form.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** The home screen as 1001 with its data loaded, then the tile: the screen it starts. */
	public static <T extends Activity> ActivityController<T> fromHome(int tile, Class<T> type) {
		// Waits for lkgm_num so home's data is in before the tile is tapped, whatever the tile.
		loginAs("1001");
		final MainActivity main = start(MainActivity.class, null);
		final TextView count = main.findViewById(R.id.lkgm_num);
		waitFor(() -> count.getText().length() > 0);
		click(main, tile);
		// startedOf skips any other intents home started on the way.
		return Robolectric.buildActivity(type, startedOf(main, type.getName())).setup();
	}

	/** The next intent the activity started for that class name or action (others are skipped). */
	public static Intent startedOf(Activity from, String name) {
		// Takes started intents in order until one matches. The intents it passes over are used
		// up, and running out throws.
		for (Intent i = nextStarted(from); i != null; i = nextStarted(from)) {
			// && binds tighter than ||, so this matches an action such as a chooser, or a
			// component with that class name.
			if (name.equals(i.getAction()) || i.getComponent() != null && i.getComponent().getClassName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("not started: " + name);
	}

	/** The screen's 新建 form comes back with result code 1, as after a save. */
	public static void reportChange(Activity screen) {
		click(screen, R.id.new_tui);
		// The test answers the form's request with code 1 itself, without building NewTui.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 1, new Intent());
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void waitForRows(final ListView list, final int n) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	public static String rowTitle(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.tuiguang_title)).getText().toString();
	}

	public static int distinctTitles(ListView list) {
		HashSet<String> s = new HashSet<String>();
		// With n rows, fewer than n distinct titles means a row was repeated.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.add(rowTitle(list, i));
		}
		return s.size();
	}

	/** Swipes row `position` of the list to the left and taps its menu item 删除. */
	public static void swipeDelete(ListView list, int position) {
		// Scrolling and idling give the row a child view, whose index is the position minus the
		// first visible position.
		list.setSelection(position);
		idle(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The swipe starts at 80% of the width and moves 100 pixels left. The assertions below
		// check that the menu opened.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.8f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The three events share down time t and are 10 ms apart, forming one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x - 100, y, 0));
		ArrayList<View> found = new ArrayList<View>();
		// Exactly one visible 删除 inside the row shows the menu opened for that row and no other.
		row.findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertTrue(found.get(0).isShown());
		found.get(0).performClick();
		// Runs what the click posted, such as the toast or the request's reply.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T build(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** MyTuiGuang's fields: title, name, phone, region, address, content, shown/hidden. */
	public static String details(Activity d) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.textview1, R.id.textview2, R.id.textview3, R.id.textview6, R.id.textview4,
				R.id.textview5, R.id.textview8 }) {
			// Puts | between fields, never before the first.
			sb.append(sb.length() > 0 ? "|" : "").append(text(d, id));
		}
		return sb.toString();
	}

	/** Through EditActivity: taps the field, types the text, confirms and hands the result back. */
	public static void edit(Activity form, int field, String value) {
		form.findViewById(field).performClick();
		IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
		EditActivity e = build(EditActivity.class, req.intent);
		((EditText) e.findViewById(R.id.ed)).setText(value);
		e.findViewById(R.id.rebate_rule).performClick();
		// The value reaches the form only through this result, with EditActivity's own code and
		// intent, just as a real return would deliver it.
		shadowOf(form).receiveResult(req.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	/** The picture dialog's 拍照: the camera writes te.jpg, then the crop and the upload. */
	public static void pictureByCamera(Activity form) throws Exception {
		form.findViewById(R.id.tuiguang_image).performClick();
		// The dialog's confirm button is its 拍照 choice, which starts the camera for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_dialog_ok).performClick();
		IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is expected to leave te.jpg in external storage, so the test writes a blue
		// JPEG there before answering.
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "te.jpg"));
		picture(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// RESULT_OK with no data intent stands for a camera that saved to the file. The form then
		// asks for a crop.
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(form);
	}

	/** Answers the crop request with a cropped picture and waits for the uploaded one to show. */
	public static void crop(Activity form) {
		IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		// The crop reply carries the picture as a bitmap in its data extra.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		final ImageView image = form.findViewById(R.id.tuiguang_image);
		// Cleared first so the wait can tell when the uploaded picture has been set.
		image.setImageDrawable(null);
		shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));
		waitFor(() -> image.getDrawable() != null);
	}

	static Bitmap picture(int color) {
		Bitmap b = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** The text of the QR code the view shows, once loaded. */
	public static String qrText(final ImageView v) throws Exception {
		// Waits until the view holds a BitmapDrawable, since the code is shown only once loaded.
		waitFor(() -> v.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		// getPixels fills ARGB ints row by row with stride w, the layout RGBLuminanceSource takes.
		b.getPixels(px, 0, w, 0, 0, w, h);
		// HybridBinarizer thresholds the picture for QRCodeReader, and decode throws if no code is
		// found.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))))
				.getText();
	}

	/** Last month, this month, yesterday and today among visits so many days / months ago. */
	public static int[] visitTotals(int[] daysAgo, int[] monthsAgo) {
		// Every visit date is compared with today: n[0] counts last calendar month, n[1] this
		// month, n[2] yesterday and n[3] today.
		LocalDate today = LocalDate.now();
		ArrayList<LocalDate> days = new ArrayList<LocalDate>();
		for (int d : daysAgo) {
			days.add(today.minusDays(d));
		}
		for (int m : monthsAgo) {
			// minusMonths keeps the day of month or clamps it to the month's end, for example
			// March 31 minus one month gives the last day of February.
			days.add(today.minusMonths(m));
		}
		int[] n = new int[4];
		for (LocalDate d : days) {
			// YearMonth compares only year and month, so the 1st and the 31st of last month count
			// alike.
			n[0] += YearMonth.from(d).equals(YearMonth.from(today).minusMonths(1)) ? 1 : 0;
			n[1] += YearMonth.from(d).equals(YearMonth.from(today)) ? 1 : 0;
			n[2] += d.equals(today.minusDays(1)) ? 1 : 0;
			n[3] += d.equals(today) ? 1 : 0;
		}
		return n;
	}

	/** A visit row: its address and IP address. */
	public static String visitRow(ListView rows, int i) {
		View row = rows.getAdapter().getView(i, null, rows);
		return ((TextView) row.findViewById(R.id.item_text3)).getText() + " "
				+ ((TextView) row.findViewById(R.id.item_text4)).getText();
	}
}
