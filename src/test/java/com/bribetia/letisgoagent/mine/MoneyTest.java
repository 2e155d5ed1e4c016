/*
 * Tests withdrawals. Home shows the balance, and its tixian tile opens GetMoney. A valid amount
 * leads on to MoneyList, and back on home the balance is lower. GetMoney must refuse an empty
 * amount, too large an amount and a login with no bank card, showing toasts and starting nothing.
 * MoneyList pages ten rows at a time, newest first, and each row shows whether it has been paid.
 */
package com.bribetia.letisgoagent.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Withdrawals (GetMoney) and their list (MoneyList). */
public class MoneyTest extends AppTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Row i of a list as its adapter draws it: amount, time, state. */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Waits for tixian_num to be filled, so the balance has arrived before it is read or the tile
	 * is tapped.
	 */
	private static MainActivity home(String agent) {
		loginAs(agent);
		final MainActivity main = start(MainActivity.class, null);
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.tixian_num).length() > 0);
		return main;
	}

	private static GetMoney openGetMoney(MainActivity main) {
		click(main, R.id.tixian);
		final GetMoney get = Robolectric.buildActivity(GetMoney.class, awaitStarted(main)).setup().get();
		// total_fee is filled from a reply, so the helper returns only once it holds text.
		waitFor(() -> text(get.getWindow().getDecorView(), R.id.total_fee).length() > 0);
		return get;
	}

	@Test
	public void withdrawalIsListedAndLowersTheBalanceAtHome() throws Exception {
		MainActivity main = home("1001");
		BigDecimal left = new BigDecimal(text(main.getWindow().getDecorView(), R.id.tixian_num)); // 459.00 in the seed
		GetMoney get = openGetMoney(main);
		// BigDecimal keeps the two decimals, so 459.00 is shown as 459.00元.
		assertEquals(left + "元", text(get.getWindow().getDecorView(), R.id.total_fee));

		((EditText) get.findViewById(R.id.tixian_edit)).setText("9");
		click(get, R.id.tixian_ok);
		// After the success toast GetMoney starts MoneyList. There the new 9.00 request comes
		// first and unpaid, with the 3 seeded requests making 4 rows.
		waitForToast("提现成功，待后台审核");
		final MoneyList list = Robolectric.buildActivity(MoneyList.class, awaitStarted(get)).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.moneylist_listview);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == 4);
		assertEquals("9.00", text(row(lv, 0), R.id.item_text1));
		assertEquals("未到账", text(row(lv, 0), R.id.item_text3));

		// back: result 11, and home reloads its figures
		click(get, R.id.get_back);
		// The test hands code 11 to home itself through receiveResult, since the two activities
		// are built separately.
		assertEquals(11, shadowOf(get).getResultCode());
		shadowOf(main).receiveResult(new Intent(main, GetMoney.class), 11, shadowOf(get).getResultIntent());
		// subtract keeps the scale: 459.00 − 9 gives 450.00, the text home must show.
		waitFor(() -> left.subtract(new BigDecimal(9)).toString().equals(text(main.getWindow().getDecorView(), R.id.tixian_num)));
	}

	@Test
	public void withdrawalRefusesEmptyTooMuchAndNoBankCard() {
		GetMoney get = openGetMoney(home("1002")); // balance 15.00, no bank card
		String left = text(get.getWindow().getDecorView(), R.id.total_fee).replace("元", "");
		EditText edit = (EditText) get.findViewById(R.id.tixian_edit);
		// Each pair is an input and the toast it must bring. The balance plus 0.01 is the smallest
		// amount that is too large, for example 15.00 gives 15.01. The exact balance passes the
		// amount check and fails on the missing card.
		String[][] cases = { { "", "请输入提现金额" }, { ".", "请输入提现金额" }, { new BigDecimal(left).add(new BigDecimal("0.01")).toString(), "提现金额不得大于剩余金额" },
				{ left, "请完善您的账号信息" } };
		for (String[] c : cases) {
			edit.setText(c[0]);
			click(get, R.id.tixian_ok);
			// The input serves as the assertion message, so a failing case names itself.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		// Idling a second lets any delayed start run before the test checks that none happened.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNull(nextStarted(get));
	}

	@Test
	public void cashListPagesAndShowsEachState() throws Exception {
		for (int i = 1; i <= 9; i++) { // 9 more requests besides the seeded 3 (20 unpaid, 50 and 100 paid)
			// Each GetCash call goes straight to the test server and adds a request of 1 to 9,
			// without using the screen.
			InputStream in = new URL(server.baseUrl() + "API/AgentInterface.aspx?op=GetCash&AgentID=1001&Amount=" + i).openStream();
			in.close();
		}
		loginAs("1001");
		Activity list = start(MoneyList.class, null);
		final ListView lv = (ListView) list.findViewById(R.id.moneylist_listview);
		// 12 requests, newest first: page one runs from 9.00 down to the seeded 20.00.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == 10);
		assertEquals("9.00", text(row(lv, 0), R.id.item_text1));
		assertEquals("20.00", text(row(lv, 9), R.id.item_text1));
		assertEquals("未到账", text(row(lv, 9), R.id.item_text3));

		// The pull up brings the two paid requests, and a paid row hides item_text4.
		pull(list.findViewById(R.id.main_pull_refresh_view), false);
		waitFor(() -> lv.getCount() == 12);
		assertEquals("50.00", text(row(lv, 10), R.id.item_text1));
		assertEquals("已到账", text(row(lv, 11), R.id.item_text3));
		assertEquals(View.GONE, row(lv, 11).findViewById(R.id.item_text4).getVisibility());

		// The pull down reloads page one alone, back to 10 rows.
		pull(list.findViewById(R.id.main_pull_refresh_view), true);
		waitFor(() -> lv.getCount() == 10);
	}
}
