/*
 * Robolectric tests of the Order list for a logged-in shop: totals, the first page of rows,
 * pull-to-refresh paging and search. The helper rows waits until the list's adapter holds exactly
 * n rows, because each load answers asynchronously. The test server holds 13 orders for user 1001
 * and pages them 10 at a time. The counts go 10, then 13, then back to 10.
 */
package com.bribetia.letisgoagent.order;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The shop's face-to-face orders (Order). */
public class OrderTest extends AppTestBase {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view from the adapter so its texts can be read without the list being
	 * laid out.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Polls until the adapter exists and holds n rows, then returns the list so later row reads
	 * see loaded data.
	 */
	private static ListView rows(final Order order, final int n) {
		final ListView lv = (ListView) order.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == n);
		return lv;
	}

	@Test
	public void ordersShowTotalsPageRefreshAndSearchByName() {
		loginAs("1001");
		MainActivity main = start(MainActivity.class, null);
		// An order count of 13 on the home screen shows that its data has loaded before the list
		// is opened.
		waitFor(() -> "13".equals(text(main.getWindow().getDecorView(), R.id.order_num)));
		click(main, R.id.mydd);
		Order order = Robolectric.buildActivity(Order.class, awaitStarted(main)).setup().get();
		ListView lv = rows(order, 10);
		assertEquals("单数：13", text(order.getWindow().getDecorView(), R.id.totalnum));
		assertEquals("销售：1513.80", text(order.getWindow().getDecorView(), R.id.totalfee));
		assertEquals("实收：1504.72", text(order.getWindow().getDecorView(), R.id.relfee));
		assertEquals("126.50元", text(row(lv, 0), R.id.item_text2));
		assertEquals("125.74", text(row(lv, 0), R.id.item_text3));
		assertEquals("13900000002", text(row(lv, 0), R.id.item_text4));

		View pull = order.findViewById(R.id.main_pull_refresh_view);
		// Pulling with false appends the next page, taking the rows from 10 to 13; pulling with
		// true below reloads the first page, back to 10.
		pull(pull, false);
		rows(order, 13);
		assertEquals("13900000014", text(row(lv, 12), R.id.item_text4));
		pull(pull, true);
		rows(order, 10);

		click(order, R.id.to_search);
		assertEquals(View.VISIBLE, order.findViewById(R.id.rel_search).getVisibility());
		((EditText) order.findViewById(R.id.search_edit111)).setText(" 13900000005 ");
		click(order, R.id.search);
		rows(order, 1);
		assertEquals("单数：1", text(order.getWindow().getDecorView(), R.id.totalnum));
		assertEquals("销售：88.00", text(order.getWindow().getDecorView(), R.id.totalfee));
		assertEquals("13900000005", text(row(lv, 0), R.id.item_text4));
	}

	@Test
	public void searchNeedsAKeyAndCancelShowsTheTitleAgain() {
		loginAs("1001");
		Order order = start(Order.class, null);
		rows(order, 10);
		click(order, R.id.to_search);
		click(order, R.id.search);
		// An empty search key is refused with a toast.
		assertEquals("请输入单位名称", ShadowToast.getTextOfLatestToast());
		// back hides the search bar and shows the sing view again.
		click(order, R.id.back);
		assertEquals(View.GONE, order.findViewById(R.id.rel_search).getVisibility());
		assertEquals(View.VISIBLE, order.findViewById(R.id.sing).getVisibility());
	}
}
