/*
 * Checks the account screen and supplies helpers that BindTest imports statically. AccountManager
 * is opened either through the home tile or with the extras that tile would give, and replied
 * waits for the screen's progress dialog to close. Rows guarded by a password are opened through
 * unlock, and the picture helpers answer the camera or gallery request and then the crop request
 * in the order the screen issues them. The tests cover what a partner shop and a plain agent see,
 * closing the password box, a broken reply and the nickname screen.
 */
package com.bribetia.letisgoagent.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.mine.BusinessInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountManagerTest extends AppTestBase {

	/** The home screen's tile, as MainActivity fills its extras once GetIndexInfo has arrived. */
	static AccountManager openFromHome(String agentId) {
		loginAs(agentId);
		MainActivity main = start(MainActivity.class, null);
		// Waiting for the exact code shows that GetIndexInfo has filled the screen, so the tile's
		// extras are set before it is clicked.
		waitForText(main, R.id.AgentCode, "推广ID:A" + agentId);
		click(main, R.id.zhgl);
		return replied(start(AccountManager.class, nextStarted(main)));
	}

	/** Waits until the progress dialog that the screen's request showed is gone. */
	static <T extends Activity> T replied(T activity) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Any hidden latest dialog counts, so this must run right after starting a screen
				// that shows one; if no dialog ever appears, waitFor keeps polling.
				return d != null && !d.isShowing();
			}
		});
		return activity;
	}

	/** AccountManager with the extras the home tile gives this seeded agent (1001: shop partner). */
	static AccountManager accountManager(String agentId) {
		loginAs(agentId);
		Intent i = new Intent(context(), AccountManager.class);
		// 1001 gets the shop partner's "1" and "1"; any other id gets "0" and "2", as for a plain
		// agent.
		i.putExtra("isshop", "1001".equals(agentId) ? "1" : "0");
		i.putExtra("IsAgent", "1001".equals(agentId) ? "1" : "2");
		return start(AccountManager.class, i);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitForText(final Activity a, final int id, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	/** The screen started last (startActivity and startActivityForResult alike), taken off the record. */
	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/**
	 * A small single-colour picture is enough, because these flows only check that some bitmap is
	 * passed along.
	 */
	static Bitmap picture() {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		return b;
	}

	/** Taps a button of the latest dialog (CustomDialog2's camera/gallery choice, Custom's confirm). */
	static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idling lets the click's posted work issue its request before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the camera (writing the photo where it was asked to) and then the crop. */
	static void takePhoto(Activity a) throws Exception {
		dialogButton(R.id.login_dialog_ok);
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The photo is written to the exact path the camera intent asked for.
		File out = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(out);
		picture().compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		// The camera result carries no data, so the screen must use the file it named.
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		// The crop request is expected on a file URI of the same photo.
		crop(a, Uri.fromFile(out), picture());
	}

	static void pickFromGallery(Activity a) {
		pickFromGallery(a, picture());
	}

	/** Answers the gallery with a picture's address and then the crop with this bitmap (null: none). */
	static void pickFromGallery(Activity a, Bitmap cropped) {
		dialogButton(R.id.login_dialog_neutral);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The URI only has to come back unchanged in the crop request; nothing reads the image
		// behind it.
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		crop(a, chosen, cropped);
	}

	static void crop(Activity a, Uri of, Bitmap cropped) {
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(of, crop.getData());
		// A null bitmap puts a null "data" extra on the result.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/**
	 * Opens the password box for the given row and submits the password. Returns the screen that
	 * this started, or null when nothing was started, as for a wrong password.
	 */
	static Intent unlock(AccountManager am, int row, String pwd) {
		click(am, row);
		assertEquals(View.VISIBLE, am.findViewById(R.id.bind_layout).getVisibility());
		type(am, R.id.bind_pwd, pwd);
		click(am, R.id.bind_pay);
		return nextStarted(am);
	}

	@Test
	public void shopPartnerSeesCompleteAccountAndOpensBankAndShopBehindPassword() {
		AccountManager am = openFromHome("1001");
		assertEquals("1", am.getIntent().getStringExtra("isshop"));
		assertEquals("1", am.getIntent().getStringExtra("IsAgent"));
		assertEquals(View.GONE, am.findViewById(R.id.tv_dzgl).getVisibility());
		assertEquals(View.GONE, am.findViewById(R.id.tv_flzh22).getVisibility());
		assertEquals(View.VISIBLE, am.findViewById(R.id.flzh222).getVisibility());

		// "111111" is rejected: nothing starts and the password hint appears.
		assertNull(unlock(am, R.id.flzh22, "111111"));
		assertEquals(View.VISIBLE, am.findViewById(R.id.bind_toast).getVisibility());
		// "123456" opens the bank screen and hides the box and its hint again.
		Intent bind = unlock(am, R.id.flzh22, "123456");
		assertEquals(Bind.class.getName(), bind.getComponent().getClassName());
		assertEquals(View.GONE, am.findViewById(R.id.bind_layout).getVisibility());
		assertEquals(View.GONE, am.findViewById(R.id.bind_toast).getVisibility());

		Intent shop = unlock(am, R.id.flzh222, "123456");
		assertEquals(BusinessInfo.class.getName(), shop.getComponent().getClassName());
		// The shop screen is passed the account's IsAgent value.
		assertEquals("1", shop.getStringExtra("IsAgent"));
	}

	@Test
	public void agentWithoutCardOrProfileSeesBothHintsAndNoShopRow() {
		// 1002 has neither a bank card nor a completed profile, so both hints show and the shop
		// row is hidden.
		AccountManager am = replied(accountManager("1002"));
		assertEquals(View.VISIBLE, am.findViewById(R.id.tv_dzgl).getVisibility());
		assertEquals(View.VISIBLE, am.findViewById(R.id.tv_flzh22).getVisibility());
		assertEquals(View.GONE, am.findViewById(R.id.flzh222).getVisibility());
		click(am, R.id.flzh22);
		// Closing the box hides it without any password.
		click(am, R.id.bind_close);
		assertEquals(View.GONE, am.findViewById(R.id.bind_layout).getVisibility());
	}

	@Test
	public void spinnerClosesWhenTheReplyIsNotJson() {
		// Only the next GetResourseInfo reply is broken; the test passes once replied sees the
		// progress dialog closed after that reply.
		server.breakNext("GetResourseInfo");
		replied(accountManager("1002"));
	}

	@Test
	public void nickScreenOpensAndCloses() {
		AccountManager am = accountManager("1001");
		click(am, R.id.ncxg);
		// The nickname screen is built from the intent the row started, and its back button
		// finishes it.
		ModifyNick nick = start(ModifyNick.class, nextStarted(am));
		click(nick, R.id.modify_nick_back);
		assertTrue(nick.isFinishing());
	}
}
