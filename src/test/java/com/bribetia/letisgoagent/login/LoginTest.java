/*
 * Tests LoginActivity, both when started from MainActivity and when started on its own. A
 * successful login returns result code 1 and stores the user id, password and phone in
 * Preferences. Once MainActivity gets that result, it switches to its logged-in layout and shows
 * the agent's code. Empty fields are refused locally and a wrong password shows the server's
 * message, and in both cases no user id is stored.
 */
package com.bribetia.letisgoagent.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;
import com.common.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity: logging in from the home screen and its refusals. */
public class LoginTest extends AppTestBase {

	/**
	 * Sets the fields directly on the EditText views, without key events.
	 */
	private static void fill(LoginActivity login, String phone, String pwd) {
		((EditText) login.findViewById(R.id.login_account)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
	}

	@Test
	public void loginFromHomeShowsTheLoggedInHome() {
		final MainActivity main = start(MainActivity.class, null);
		click(main, R.id.to_login);
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		// MainActivity starts login with request code 100, and the same intent is used to hand the
		// result back below.
		assertEquals(100, asked.requestCode);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		fill(login, "13800000001", "123456");
		click(login, R.id.login_button);
		waitFor(() -> login.isFinishing());
		assertEquals(1, shadowOf(login).getResultCode());
		Preferences prefs = Preferences.getInstance(context());
		assertEquals("1001", prefs.getUserid());
		assertEquals("123456", prefs.getPwd());
		assertEquals("13800000001", prefs.getPhone());

		shadowOf(main).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// The agent code label changes only after the result is handed back, so the test waits for
		// it before checking the two layouts.
		waitFor(() -> "推广ID:A1001".equals(((TextView) main.findViewById(R.id.AgentCode)).getText().toString()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.logined_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.unlogin_layout).getVisibility());
	}

	@Test
	public void emptyPhoneOrPasswordIsRefused() {
		LoginActivity login = start(LoginActivity.class, null);
		// A phone made only of spaces is refused as empty.
		fill(login, "  ", "123456");
		click(login, R.id.login_button);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		fill(login, "13800000001", "");
		click(login, R.id.login_button);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// After the refusals, the stored user id still reads as empty.
		assertEquals("", Preferences.getInstance(context()).getUserid());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		LoginActivity login = start(LoginActivity.class, null);
		fill(login, "13800000001", "654321");
		click(login, R.id.login_button);
		waitForToast("手机号或密码错误");
		assertFalse(login.isFinishing());
		// A wrong password leaves the screen open and stores no user id.
		assertTrue(Preferences.getInstance(context()).getUserid().isEmpty());
	}
}
