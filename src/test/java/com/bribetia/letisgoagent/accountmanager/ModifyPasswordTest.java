/*
 * Covers the ModifyPassword screen opened from partner 1001's account manager. The cases are a
 * successful change that is stored in preferences and then required by the login screen, the three
 * client-side refusals, and a broken server reply. submit fills all three fields and clicks OK.
 * login drives LoginActivity with partner 1001's phone and returns once the activity finishes or
 * shows a toast.
 */
package com.bribetia.letisgoagent.accountmanager;

import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.accountManager;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.login.LoginActivity;
import com.common.util.Preferences;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ModifyPasswordTest extends AppTestBase {

	static ModifyPassword open() {
		AccountManager am = accountManager("1001");
		click(am, R.id.mmxg);
		return start(ModifyPassword.class, nextStarted(am));
	}

	static void submit(ModifyPassword mp, String old, String new1, String new2) {
		type(mp, R.id.old_password, old);
		type(mp, R.id.new_password, new1);
		type(mp, R.id.new_password_again, new2);
		click(mp, R.id.modify_password_ok);
	}

	static LoginActivity login(String pwd) {
		final LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.login_account, "13800000001");
		type(login, R.id.login_password, pwd);
		// Clearing toasts first lets the wait below tell a fresh toast from one left by an earlier
		// step.
		ShadowToast.reset();
		click(login, R.id.login_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return login;
	}

	@Test
	public void newPasswordIsSavedAndTheNextLoginNeedsIt() {
		ModifyPassword mp = open();
		// The new password contains + and &, and the assertions below check that it is stored
		// unchanged and then accepted at login.
		submit(mp, "123456", "ab+12&x", "ab+12&x");
		waitForToast("修改成功");
		assertTrue(mp.isFinishing());
		assertEquals("ab+12&x", Preferences.getInstance(context()).getPwd());

		// Clearing the stored user id lets the logins below show whether they set it again. The
		// old password is refused with the server's message, and the new one logs in as 1001 with
		// result code 1.
		Preferences.getInstance(context()).setUserid("");
		assertFalse(login("123456").isFinishing());
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		LoginActivity ok = login("ab+12&x");
		assertTrue(ok.isFinishing());
		assertEquals(1, Shadows.shadowOf(ok).getResultCode());
		assertEquals("1001", Preferences.getInstance(context()).getUserid());
	}

	@Test
	public void refusesWrongOldEmptyNewAndDifferingNewPasswords() {
		ModifyPassword mp = open();
		// The three refusals are checked on one screen in this order: wrong old password, empty
		// new password, differing new passwords. None of them closes the screen or changes the
		// stored password.
		submit(mp, "12345", "654321", "654321");
		assertEquals("原密码输入错误", ShadowToast.getTextOfLatestToast());
		submit(mp, "123456", "", "");
		assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
		submit(mp, "123456", "654321", "654312");
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(mp.isFinishing());
		assertEquals("123456", Preferences.getInstance(context()).getPwd());
	}

	@Test
	public void spinnerClosesAndPasswordStaysWhenTheReplyIsNotJson() {
		ModifyPassword mp = open();
		// The next SetPwd reply is broken. The progress dialog must be dismissed, the screen must
		// stay open and the stored password must be kept.
		server.breakNext("SetPwd");
		submit(mp, "123456", "654321", "654321");
		waitForToast("网络请求失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(mp.isFinishing());
		assertEquals("123456", Preferences.getInstance(context()).getPwd());
	}
}
