/*
 * Tests ConnectGuest, the users screen opened from home's ddcx tile. Its user tab is paged ten
 * rows at a time and its rows dial the user. Its bonus tab lists days whose rows open OneDayBonus.
 * The static helpers here are shared with the other screen tests: waitForRows and
 * waitForNewAdapter block until a list reaches a given state, and cell and text read drawn text. A
 * login the server does not know must end in a network-error toast with no list.
 */
package com.bribetia.letisgoagent.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Test;

/** 用户关注: the agent's users and the earnings from them by day. */
public class ConnectGuestTest extends AppTestBase {

	/**
	 * Goes through home so the screen starts with the intent home built.
	 */
	static ConnectGuest openFromHome(String agent) {
		loginAs(agent);
		MainActivity home = start(MainActivity.class, null);
		click(home, R.id.ddcx);
		return start(ConnectGuest.class, nextStarted(home));
	}

	/**
	 * Waits for an exact count, not just a non-null adapter, because a list first holds one page
	 * and then more. Only the exact number tells the wanted page has arrived.
	 */
	static void waitForRows(final ListView list, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	/** Pulls up and waits for the reply, which sets a new adapter. */
	static void waitForNewAdapter(final ListView list, android.view.View pullView) {
		// Captured before the pull so the wait ends on a new adapter object, even when the count
		// stays the same, as on the page past the last.
		final Object before = list.getAdapter();
		pull(pullView, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != before;
			}
		});
	}

	static String cell(ListView list, int row, int id) {
		// Draws the row with no convert view, so rows that are off screen can be read too.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listsUsersPageByPageDialsAndOpensSearch() {
		ConnectGuest screen = openFromHome("1001");
		ListView users = (ListView) screen.findViewById(R.id.guest_listview);
		waitForRows(users, 10);
		// This month's number depends on the run date, so only its form is checked.
		assertTrue(text(screen, R.id.tv1).matches("本月用户:\\d+人"));
		assertEquals("累计用户:14人", text(screen, R.id.tv4));
		assertEquals("累计消费:13人", text(screen, R.id.tv5));
		assertEquals("小红", cell(users, 0, R.id.item_text1));

		// the second page follows the first
		pull(screen.findViewById(R.id.main_pull_refresh_view), false);
		// 14 users: 10 on page one and 4 on page two.
		waitForRows(users, 14);
		// Row 0 is unchanged after page two arrived, so pages are appended rather than replaced.
		assertEquals("13900000002", cell(users, 0, R.id.item_text2));
		assertEquals("浩然", cell(users, 13, R.id.item_text1));
		assertEquals("北京市 北京市 海淀区", cell(users, 13, R.id.item_text3));

		users.performItemClick(users.getChildAt(0), 0, 0);
		Intent dial = nextStarted(screen);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());

		click(screen, R.id.search);
		Intent search = nextStarted(screen);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("GetMyUser", search.getStringExtra("from"));
	}

	@Test
	public void bonusTabStartsAtPageOneAndOpensTheDay() {
		ConnectGuest screen = openFromHome("1001");
		ListView users = (ListView) screen.findViewById(R.id.guest_listview);
		waitForRows(users, 10);
		// Paging the user tab first makes the test see whether its page number carries into the
		// bonus tab.
		pull(screen.findViewById(R.id.main_pull_refresh_view), false);
		waitForRows(users, 14);

		// after paging the user tab, the bonus tab still starts with its first page
		click(screen, R.id.guest2);
		ListView days = (ListView) screen.findViewById(R.id.guest_listview2);
		waitForRows(days, 10);
		assertEquals("累计收益:450.60", text(screen, R.id.tv5));
		String today = LocalDate.now().toString();
		assertEquals(today, cell(days, 0, R.id.item_text4));
		assertEquals("2000.00", cell(days, 0, R.id.item_text1));
		assertEquals("60.00", cell(days, 0, R.id.item_text3));
		// The bonus tab has its own pull view, main_pull_refresh_view2.
		pull(screen.findViewById(R.id.main_pull_refresh_view2), false);
		waitForRows(days, 14);
		// past the last page nothing is added
		waitForNewAdapter(days, screen.findViewById(R.id.main_pull_refresh_view2));
		// Still 14: the page past the last sets a new adapter but adds no rows.
		assertEquals(14, days.getAdapter().getCount());

		// Row 0 is today, and its day screen lists 2 orders.
		days.performItemClick(days.getChildAt(0), 0, 0);
		final OneDayBonus day = start(OneDayBonus.class, nextStarted(screen));
		assertEquals(today, text(day, R.id.tvTitle));
		ListView orders = (ListView) day.findViewById(R.id.listview);
		waitForRows(orders, 2);
		assertEquals("消费：2000.00    剩余利润：200.00    收益：60.00", text(day, R.id.bottom_textview1));
	}

	@Test
	public void unknownAgentGetsNetworkErrorAndNoRows() {
		// The test server does not know agent 9999, so the load ends in the network-error toast
		// and the list never gets an adapter.
		loginAs("9999");
		ConnectGuest screen = start(ConnectGuest.class, null);
		waitForToast("网络出错");
		assertEquals(null, ((ListView) screen.findViewById(R.id.guest_listview)).getAdapter());
	}
}
