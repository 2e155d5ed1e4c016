/*
 * Covers the bank card screen, Bind, reached through AccountManager's password-guarded row with
 * the password "123456". The city is chosen through ProvinceActivity and then CityActivity, and
 * both finish once a city is picked. Card numbers are checked on the screen before saving: a
 * number must have 16 or 19 digits. withdraw ties the card to withdrawals, because GetMoney turns
 * the agent away until a card is bound and then accepts. Bind is driven through an
 * ActivityController so its lifecycle can be stepped explicitly.
 */
package com.bribetia.letisgoagent.accountmanager;

import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.accountManager;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.replied;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.type;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.unlock;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.text;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.mine.GetMoney;
import com.comm.address.CityActivity;
import com.comm.address.ProvinceActivity;
import com.common.util.Preferences;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BindTest extends AppTestBase {

	/** Taps the row of a picker list that shows this name. */
	static void pick(Activity picker, int listId, String name) {
		ListView list = (ListView) picker.findViewById(listId);
		// Items are compared with equals, so the adapter must hold plain strings matching the
		// shown name, or the test fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				// The click is made without a row view; idling then lets the picker's handler run.
				list.performItemClick(null, i, i);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + name);
	}

	static ActivityController<Bind> openBind(String agentId) {
		// The controller is returned so tests can pause, resume or destroy Bind themselves.
		return Robolectric.buildActivity(Bind.class, unlock(accountManager(agentId), R.id.flzh22, "123456")).setup();
	}

	/** Withdraws 10 of the balance from a GetMoney the home screen's tile opened. */
	static void withdraw(MainActivity main, String left) {
		click(main, R.id.tixian);
		GetMoney money = start(GetMoney.class, nextStarted(main));
		// Waiting for the balance text shows that the screen's data has loaded before typing.
		waitForText(money, R.id.total_fee, left + "元");
		type(money, R.id.tixian_edit, "10");
		// Toasts are reset so the next read sees only the withdrawal's own reply.
		ShadowToast.reset();
		click(money, R.id.tixian_ok);
	}

	@Test
	public void boundCardIsShownAndSavedAgainWithItsCity() {
		ActivityController<Bind> c = openBind("1001");
		Bind bind = c.get();
		// 1001 starts with a seeded 19-digit card, and its holder and city are filled in.
		waitForText(bind, R.id.account, "6222020200112233445");
		assertEquals("张三", text(bind, R.id.name));
		// The city shows the province and the city joined together.
		assertEquals("北京市北京市", text(bind, R.id.city));
		type(bind, R.id.account, "6222020200554433221");
		click(bind, R.id.bind_ok);
		waitForToast("绑定成功");
		assertTrue(bind.isFinishing());

		// Reopening reads the card back from the server, proving it was saved.
		Bind again = openBind("1001").get();
		waitForText(again, R.id.account, "6222020200554433221");
		assertEquals("北京市北京市", text(again, R.id.city));
	}

	@Test
	public void agentBindsCardWithPickedCityAndMayThenWithdraw() {
		loginAs("1002");
		// The home controller is kept so the screen can be resumed later to reload its data.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		waitForText(main, R.id.AgentCode, "推广ID:A1002");
		// Without a bank card, the withdrawal is refused with a toast.
		withdraw(main, "15.00");
		assertEquals("请完善您的账号信息", ShadowToast.getTextOfLatestToast());

		ActivityController<Bind> c = openBind("1002");
		Bind bind = c.get();
		waitForToast("银行信息不完整");
		click(bind, R.id.city);
		Intent toProvince = nextStarted(bind);
		// The province picker is opened with tag "1".
		assertEquals("1", toProvince.getStringExtra("tag"));
		ProvinceActivity province = start(ProvinceActivity.class, toProvince);
		pick(province, R.id.province_listview, "广东省");
		CityActivity city = start(CityActivity.class, nextStarted(province));
		pick(city, R.id.city_listview, "深圳市");
		assertTrue(city.isFinishing() && province.isFinishing());
		// Bind is paused and resumed before the city is read, so the picked value is expected to
		// show on resume.
		c.pause().resume();
		assertEquals("广东省深圳市", text(bind, R.id.city));

		type(bind, R.id.name, "Li Si");
		// These are 15 digits, 17 digits and 16 characters containing a letter, and each one is
		// rejected.
		for (String wrong : new String[] { "622202020011223", "62220202001122334", "62220202001122x3" }) {
			type(bind, R.id.account, wrong);
			click(bind, R.id.bind_ok);
			assertEquals("银行卡号必须是16位或19位", ShadowToast.getTextOfLatestToast());
		}
		// Sixteen digits are accepted.
		type(bind, R.id.account, "6222020200112233");
		click(bind, R.id.bind_ok);
		waitForToast("绑定成功");
		// Bind is torn down before AccountManager is reopened, so only one screen is active.
		c.pause().stop().destroy();
		AccountManager am = replied(accountManager("1002"));
		// The card hint is gone, but the profile hint remains.
		assertEquals(View.GONE, am.findViewById(R.id.tv_flzh22).getVisibility());
		assertEquals(View.VISIBLE, am.findViewById(R.id.tv_dzgl).getVisibility());

		home.pause().resume();
		// Resuming the home screen reloads its data, and the bound card reaching Preferences shows
		// that the reload is done.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "6222020200112233".equals(Preferences.getInstance(context()).getAlipayAccount());
			}
		});
		// With a card bound, 10 of the 15.00 balance is accepted for review.
		withdraw(main, "15.00");
		waitForToast("提现成功，待后台审核");

		Bind again = openBind("1002").get();
		waitForText(again, R.id.account, "6222020200112233");
		assertEquals("Li Si", text(again, R.id.name));
		assertEquals("广东省深圳市", text(again, R.id.city));
	}

	@Test
	public void spinnerClosesWhenTheBindReplyIsNotJson() {
		Bind bind = openBind("1001").get();
		waitForText(bind, R.id.account, "6222020200112233445");
		// Only the next ChangeBankInfo reply is broken, so loading the card above is unaffected.
		server.breakNext("ChangeBankInfo");
		click(bind, R.id.bind_ok);
		waitForToast("网络出错");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// On the error, the spinner closes and the screen stays open for another try.
		assertFalse(bind.isFinishing());
	}
}
