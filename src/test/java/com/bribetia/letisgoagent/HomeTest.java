/*
 * Drives the home screen under Robolectric against the test server and checks what each kind of
 * account sees and can do. The helpers read the server's op directly through serverOp, so the
 * expected figures come from the same seeded data the screen loads rather than from literals.
 * home() logs an agent in and blocks until the GetIndexInfo reply has filled the screen, and most
 * tests start from there. Tests that change server data, such as GetCash withdrawals, make that
 * call before or after the screen loads, depending on whether the first load or a reload should
 * show the change. Picture checks compare only the middle pixel of each bitmap, within a small
 * tolerance.
 */
package com.bribetia.letisgoagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetia.letisgoagent.accountmanager.AccountManager;
import com.bribetia.letisgoagent.agentspread.AgentTuiguang;
import com.bribetia.letisgoagent.login.LoginActivity;
import com.bribetia.letisgoagent.mine.Comments;
import com.bribetia.letisgoagent.mine.ConnectAgent;
import com.bribetia.letisgoagent.mine.ConnectGuest;
import com.bribetia.letisgoagent.mine.GetMoney;
import com.bribetia.letisgoagent.mine.ManagerGuest;
import com.bribetia.letisgoagent.mine.TuiGuang;
import com.bribetia.letisgoagent.more.About;
import com.bribetia.letisgoagent.more.More;
import com.bribetia.letisgoagent.order.Order;
import com.common.util.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen (MainActivity). */
public class HomeTest extends AppTestBase {

	/**
	 * The cast fails if the id names a view that is not a TextView, so only text fields may be
	 * passed.
	 */
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the raw visibility constant, so callers compare it with View.VISIBLE or View.GONE.
	 */
	private static int shown(MainActivity main, int id) {
		return main.findViewById(id).getVisibility();
	}

	/** Starts the home of a logged-in agent and waits for GetIndexInfo's reply. */
	private static MainActivity home(String agentId) {
		loginAs(agentId);
		final MainActivity main = start(MainActivity.class, null);
		// A non-empty agent code is taken as the sign that the reply has been applied; for an
		// account whose reply never fills it, waitFor keeps polling.
		waitFor(() -> text(main, R.id.AgentCode).length() > 0);
		return main;
	}

	/** A reply of the server's op, asked directly (as another device or the server's own data would). */
	private static JSONObject serverOp(String query) throws Exception {
		// The query is appended as given, so callers must pass it already URL-encoded; every op in
		// these tests uses plain ASCII ids and amounts.
		try (InputStream in = new URL(server.baseUrl() + "API/AgentInterface.aspx?" + query).openStream()) {
			// Decoding as UTF-8 before parsing keeps the Chinese texts in the reply equal to what
			// the screen shows.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private static Bitmap fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// BitmapFactory returns null when the bytes are not an image, so callers get a null
			// bitmap rather than an exception here.
			return BitmapFactory.decodeStream(in);
		}
	}

	/**
	 * Each RGB channel may differ by at most 11 and alpha is ignored. For example, (30,140,220)
	 * against (38,133,225) differs by 8, 7 and 5 and passes. This absorbs the shifts from JPEG
	 * compression and scaling.
	 */
	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 12;
	}

	/** True once the view shows a picture whose middle has the colour of the given picture. */
	private static boolean shows(ImageView view, Bitmap expected) {
		Drawable d = view.getDrawable();
		// A placeholder that is not a BitmapDrawable gives false, so waitFor keeps polling until
		// the loaded picture is set.
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Only the centre pixel is compared, because the shown picture and the fetched one may
		// differ in size. Integer halves give (100,100) for a 200x200 bitmap and (160,120) for a
		// 320x240 one.
		return near(b.getPixel(b.getWidth() / 2, b.getHeight() / 2),
				expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2));
	}

	@Test
	public void loggedOutHomeSendsEveryGatedTileToLogin() {
		// Nobody has logged in, so the screen shows its logged-out layout.
		MainActivity main = start(MainActivity.class, null);
		assertNull("the app's theme draws no action bar above the screen's own title row", main.getActionBar());
		assertEquals(View.VISIBLE, shown(main, R.id.unlogin_layout));
		assertEquals(View.GONE, shown(main, R.id.logined_layout));
		// These are the tiles that must not open their screens without a login.
		int[] gated = { R.id.to_login, R.id.ddcx, R.id.jfdhdddd, R.id.pjgl, R.id.zhgl, R.id.tixian, R.id.comments,
				R.id.wdfl, R.id.lkgm, R.id.imageView1 };
		for (int id : gated) {
			click(main, id);
			// Each call takes the request off the record, so every iteration sees only the request
			// its own click made; a tile that started nothing would give null here and fail on the
			// next line.
			IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
			// Every gated tile uses the same request code, 100, when it asks for the login screen.
			assertEquals(100, asked.requestCode);
		}
	}

	@Test
	public void partnerShopHomeShowsItsFiguresAndReloadsOnPull() throws Exception {
		// The figures are read before the screen loads, so the assertions follow whatever the
		// server has seeded for 1001.
		JSONObject info = serverOp("op=GetIndexInfo&AgentID=1001").getJSONObject("result");
		MainActivity main = home("1001");
		assertEquals(View.VISIBLE, shown(main, R.id.logined_layout));
		assertEquals(View.GONE, shown(main, R.id.unlogin_layout));
		assertEquals(info.getString("TotleFree"), text(main, R.id.my_you_ka));
		assertEquals(info.getString("AcquireFree"), text(main, R.id.my_fee));
		assertEquals(info.getString("LeftFree"), text(main, R.id.my_invoice));
		assertEquals(info.getString("totaluserreg"), text(main, R.id.ddcx_num));
		assertEquals(info.getString("totalregionuser"), text(main, R.id.jfdhdddd_num));
		assertEquals(info.getString("totalagentreg"), text(main, R.id.pjgl_num));
		assertEquals(info.getString("dtExtension_agent"), text(main, R.id.wdfl_num));
		assertEquals(info.getString("dtExtension_user"), text(main, R.id.lkgm_num));
		assertEquals(info.getString("NoticeCount"), text(main, R.id.comments_num));
		assertEquals(info.getString("FacetofaceCount"), text(main, R.id.order_num));
		// The address, promotion code and role text are fixed values of the seeded partner-shop
		// account.
		assertEquals("朝阳区建国路88号", text(main, R.id.Address));
		assertEquals("推广ID:A1001", text(main, R.id.AgentCode));
		assertEquals("合作商", text(main, R.id.tel));
		assertEquals("", text(main, R.id.tv_zhgl));
		// These tiles and the payment entry are shown only to the partner shop; the agent test
		// expects them gone.
		for (int id : new int[] { R.id.jfdhdddd, R.id.pjgl, R.id.mydd, R.id.imageView1, R.id.t1 }) {
			assertEquals(View.VISIBLE, shown(main, id));
		}
		final Bitmap logo = fetch(info.getString("Logo"));
		final ImageView face = (ImageView) main.findViewById(R.id.face_image);
		// The logo loads asynchronously, so the test polls until the face view's centre colour
		// matches the fetched logo.
		waitFor(() -> shows(face, logo));
		// The logo URL from the reply is also persisted for later screens.
		assertEquals(info.getString("Logo"), Preferences.getInstance(context()).getLogo());

		// money taken out elsewhere shows after a pull down
		assertEquals("0", serverOp("op=GetCash&AgentID=1001&Amount=100").getString("status"));
		pull(main.findViewById(R.id.main_pull_refresh_view), true);
		final String left = serverOp("op=GetIndexInfo&AgentID=1001").getJSONObject("result").getString("LeftFree");
		// This guards that the withdrawal really changed the figure; otherwise the wait below
		// would pass without any reload.
		assertNotEquals(info.getString("LeftFree"), left);
		waitFor(() -> left.equals(text(main, R.id.my_invoice)));
	}

	@Test
	public void agentHomeHidesPartnerAndShopPartsAndShowsSumsBelowOne() throws Exception {
		// 1002 has 15.00 of bonuses; taking 14.50 leaves 0.50
		assertEquals("0", serverOp("op=GetCash&AgentID=1002&Amount=14.50").getString("status"));
		MainActivity main = home("1002");
		assertEquals("15.00", text(main, R.id.my_you_ka));
		assertEquals("14.50", text(main, R.id.my_fee));
		assertEquals("0.50", text(main, R.id.my_invoice));
		assertEquals("代理商", text(main, R.id.tel));
		// The agent's account is incomplete, so the row carries the hint text, while the shop's
		// row stays empty.
		assertEquals("（请完善资料）", text(main, R.id.tv_zhgl));
		assertEquals(View.GONE, shown(main, R.id.jfdhdddd));
		assertEquals(View.VISIBLE, shown(main, R.id.pjgl));
		for (int id : new int[] { R.id.mydd, R.id.imageView1, R.id.t1 }) {
			assertEquals(View.GONE, shown(main, id));
		}
		ImageView face = (ImageView) main.findViewById(R.id.face_image);
		// Without a logo of its own, the face shows the bundled user_face drawable, which the
		// shadow identifies by its resource id.
		assertEquals(R.drawable.user_face, shadowOf(face.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void unknownOrDisabledAccountIsLoggedOut() {
		// 9999 is not a seeded account, while 1003 is seeded as disabled; each gets its own toast.
		loginAs("9999");
		MainActivity main = start(MainActivity.class, null);
		waitForToast("账号不存在，请重新登录");
		// Logging out clears the stored user id to an empty string, not null.
		assertEquals("", Preferences.getInstance(context()).getUserid());
		assertEquals(View.VISIBLE, shown(main, R.id.unlogin_layout));
		assertEquals(View.GONE, shown(main, R.id.logined_layout));

		// A fresh activity is started for the second account, so the first one's state does not
		// carry over.
		loginAs("1003");
		main = start(MainActivity.class, null);
		waitForToast("该账号已被禁用!");
		assertEquals("", Preferences.getInstance(context()).getUserid());
		assertEquals(View.VISIBLE, shown(main, R.id.unlogin_layout));
		assertEquals(View.GONE, shown(main, R.id.logined_layout));
	}

	@Test
	public void tilesOpenTheirScreensWithTheirExtras() throws Exception {
		JSONObject info = serverOp("op=GetIndexInfo&AgentID=1001").getJSONObject("result");
		MainActivity main = home("1001");
		// The tiles and screens arrays are matched by index, so both must keep the same order.
		int[] tiles = { R.id.zhgl, R.id.tixian, R.id.comments, R.id.ddcx, R.id.pjgl, R.id.jfdhdddd, R.id.lkgm, R.id.wdfl,
				R.id.mydd, R.id.mine_more, R.id.logo };
		Class<?>[] screens = { AccountManager.class, GetMoney.class, Comments.class, ConnectGuest.class,
				ConnectAgent.class, ManagerGuest.class, TuiGuang.class, AgentTuiguang.class, Order.class, More.class,
				About.class };
		// The intents are kept so their extras can be checked after every tile has been opened.
		Intent[] opened = new Intent[tiles.length];
		for (int i = 0; i < tiles.length; i++) {
			click(main, tiles[i]);
			opened[i] = nextStarted(main);
			assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
		}
		// Index 0 is the account screen, and its extras mark 1001 as a shop and as a partner.
		assertEquals("1", opened[0].getStringExtra("isshop"));
		assertEquals("1", opened[0].getStringExtra("IsAgent"));
		// Index 6 (TuiGuang) gets tag "2" with the user QR code, and index 7 (AgentTuiguang) gets
		// tag "1" with the agent QR code, both taken from GetIndexInfo.
		assertEquals("2", opened[6].getStringExtra("tag"));
		assertEquals(info.getString("qrcode_tguser"), opened[6].getStringExtra("code"));
		assertEquals("1", opened[7].getStringExtra("tag"));
		assertEquals(info.getString("qrcode_tgagent"), opened[7].getStringExtra("code"));
	}

	@Test
	public void hotlineOpensTheDialer() {
		// The hotline works without a login.
		MainActivity main = start(MainActivity.class, null);
		click(main, R.id.phone);
		Intent dial = nextStarted(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());
	}

	@Test
	public void avatarFromCameraIsCroppedUploadedAndShown() throws Exception {
		final MainActivity main = home("1001");
		// The old logo is kept so the wait below can tell when the upload has replaced it.
		final String oldLogo = Preferences.getInstance(context()).getLogo();
		click(main, R.id.face_image);
		// The OK button of the choice dialog picks the camera, and the neutral button picks the
		// gallery.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_dialog_ok).performClick();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		// the camera writes its picture where it was told
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A single-colour photo keeps the same colour at any pixel, so whatever part the crop
		// keeps, the centre still matches.
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(30, 140, 220));
		File file = new File(out.getPath());
		// The directory named by EXTRA_OUTPUT may not exist yet in the test's file system.
		file.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, fos);
		}
		// The camera result carries no data, so the screen must read the file it named itself.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// the crop app crops that picture and hands it back as "data"
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is asked for the very file the camera wrote.
		assertEquals(out, crop.intent.getData());
		// The crop step is imitated by decoding that file and scaling it to 200x200, returned
		// under the "data" extra.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.intent.getData().getPath()), 200, 200, true);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// The stored logo changes only after the upload's reply, so this wait marks the end of the
		// upload.
		waitFor(() -> !oldLogo.equals(Preferences.getInstance(context()).getLogo()));
		final String logo = Preferences.getInstance(context()).getLogo();
		assertEquals(logo, serverOp("op=GetIndexInfo&AgentID=1001").getJSONObject("result").getString("Logo"));
		final Bitmap stored = fetch(logo);
		// Pixel (100,100) lies inside both the 320x240 photo and the 200x200 stored picture, and
		// both are uniform, so the colours must agree within the tolerance.
		assertTrue(near(photo.getPixel(100, 100), stored.getPixel(100, 100)));
		waitFor(() -> shows((ImageView) main.findViewById(R.id.face_image), stored));
	}

	@Test
	public void avatarFromGalleryCropsThePickedPictureAndCancelStops() {
		MainActivity main = home("1001");
		click(main, R.id.face_image);
		ShadowDialog.getLatestDialog().findViewById(R.id.login_dialog_neutral).performClick();
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		// The URI need not point to a real image; the screen only passes it on to the crop.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// return-data asks the crop to hand the bitmap back in the result's "data" extra, which
		// the camera test relies on.
		assertTrue(crop.intent.getBooleanExtra("return-data", false));

		// a crop given up on uploads nothing
		String logo = Preferences.getInstance(context()).getLogo();
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		// Two seconds of idling let any delayed work run before the test asserts that nothing was
		// started or stored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals(logo, Preferences.getInstance(context()).getLogo());
	}

	@Test
	public void oldVersionBringsThePromptTheDownloadAndTheInstaller() throws Exception {
		// The server now reports 1.1 as the latest version, and the test relies on the installed
		// app being older.
		server.setLatestVersion("1.1");
		MainActivity main = start(MainActivity.class, null);
		// The dialog must both exist and be showing, because an earlier dismissed dialog may still
		// be the latest one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.soft_update_info), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// awaitStarted waits until the download has finished and the installer intent has been
		// started.
		Intent install = awaitStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		try (InputStream in = new URL(server.baseUrl() + "download/LetIsGoOA/LetIsGoAgent.apk").openStream()) {
			// Equal lengths show that the whole package was written to the file handed to the
			// installer.
			assertEquals(in.readAllBytes().length, apk.length());
		}
	}

	@Test
	public void currentVersionBringsNoPrompt() throws Exception {
		// The thread set is taken before the screen starts, so only threads it creates are joined
		// below.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		start(MainActivity.class, null);
		// the check runs in a plain thread: wait for it to end, then let its reply through
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// "Thread-" is the default name of an unnamed Java thread. Each new one is joined for
			// at most 15 seconds, so a hanging check cannot stall the test for good.
			if (!before.contains(t) && t.getName().startsWith("Thread-")) {
				t.join(15000);
			}
		}
		// Idling after the joins delivers the reply the thread posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog latest = ShadowDialog.getLatestDialog();
		// Passes when there is no dialog, when the latest dialog is not an AlertDialog, or when it
		// is closed.
		assertFalse(latest instanceof AlertDialog && latest.isShowing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only warns with a toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// After 2.1 s the window has passed, so the next press counts as a first press again and
		// shows a second toast. The press one second later falls inside the window and finishes
		// the screen.
		Thread.sleep(2100); // the screen reads the wall clock
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		Thread.sleep(1000);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
