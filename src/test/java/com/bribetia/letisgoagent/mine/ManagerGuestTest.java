/*
 * Tests ManagerGuest, the district users screen opened from home's jfdhdddd tile, which only
 * partner logins see. One ListView serves both tabs: the user tab shows daily user counts, and
 * manager2 swaps in the bonus rows and totals. A pull on the bonus tab must reload those bonus
 * rows, not the user rows. An agent login, 1002, must find the tile hidden while pjgl stays
 * visible.
 */
package com.bribetia.letisgoagent.mine;

import static com.bribetia.letisgoagent.mine.ConnectGuestTest.cell;
import static com.bribetia.letisgoagent.mine.ConnectGuestTest.text;
import static com.bribetia.letisgoagent.mine.ConnectGuestTest.waitForRows;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Test;

/** 用户管理 (partners only): the users of the partner's district and their earnings by day. */
public class ManagerGuestTest extends AppTestBase {

	@Test
	public void regionUsersThenBonusAndAPullReloadsTheBonusTab() {
		loginAs("1001");
		MainActivity home = start(MainActivity.class, null);
		click(home, R.id.jfdhdddd);
		ManagerGuest screen = start(ManagerGuest.class, nextStarted(home));
		final ListView list = (ListView) screen.findViewById(R.id.manager_listview);
		// Only a non-null adapter is awaited, since the user tab's row count is not checked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		assertEquals("累计用户:12人", text(screen, R.id.tv4));
		assertEquals("累计消费:12人", text(screen, R.id.tv5));
		String today = LocalDate.now().toString();
		assertEquals(today, cell(list, 0, R.id.item_text3));
		assertEquals("2人", cell(list, 0, R.id.item_text1));
		assertEquals("3人", cell(list, 0, R.id.item_text2));

		click(screen, R.id.manager2);
		// Both tabs use the same ListView, so 11 rows show that the bonus reply has replaced the
		// user rows.
		waitForRows(list, 11);
		assertEquals("累计收益:147.80", text(screen, R.id.tv5));
		assertEquals("3000.00", cell(list, 0, R.id.item_text1));
		assertEquals("30.00", cell(list, 0, R.id.item_text3));

		// a pull on the bonus tab reloads the bonus rows, once
		final Object before = list.getAdapter();
		// true is the pull down that reloads from the start, unlike the pull up used for further
		// pages.
		pull(screen.findViewById(R.id.main_pull_refresh_view), true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != before;
			}
		});
		// The same 11 rows and totals show the reload replaced the bonus rows, without appending a
		// copy or falling back to user rows.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("3000.00", cell(list, 0, R.id.item_text1));
		assertEquals("累计收益:147.80", text(screen, R.id.tv5));
	}

	@Test
	public void anAgentHasNoRegionEntry() {
		loginAs("1002");
		final MainActivity home = start(MainActivity.class, null);
		// The role text in tel is filled from home's reply, so visibility is checked only once it
		// reads 代理商.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "代理商".equals(text(home, R.id.tel));
			}
		});
		assertEquals(View.GONE, home.findViewById(R.id.jfdhdddd).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.pjgl).getVisibility());
	}
}
