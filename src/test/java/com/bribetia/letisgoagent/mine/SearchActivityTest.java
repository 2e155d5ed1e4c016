/*
 * Tests SearchActivity opened from ConnectGuest or ConnectAgent. The from extra picks a user
 * search or a sub-agent search. Results page ten at a time, and a new query starts again from page
 * one instead of adding to the old rows. An empty query is refused before any list appears, and a
 * reply that is not JSON must close the waiting dialog for both kinds of search.
 */
package com.bribetia.letisgoagent.mine;

import static com.bribetia.letisgoagent.mine.ConnectGuestTest.cell;
import static com.bribetia.letisgoagent.mine.ConnectGuestTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Searching the agent's users or sub-agents by the typed text. */
public class SearchActivityTest extends AppTestBase {

	/**
	 * The list screens and SearchActivity use the same id, R.id.search, for their search buttons,
	 * so both helpers click that id.
	 */
	static SearchActivity search(Activity from, String text) {
		click(from, R.id.search);
		SearchActivity screen = start(SearchActivity.class, nextStarted(from));
		type(screen, text);
		return screen;
	}

	static void type(SearchActivity screen, String text) {
		((EditText) screen.findViewById(R.id.search_edit111)).setText(text);
		click(screen, R.id.search);
	}

	@Test
	public void searchesUsersPageByPageAndANewQueryStartsOver() {
		loginAs("1001");
		// The query matches 14 users, seen as 10 rows and then 14 after a pull up.
		SearchActivity screen = search(start(ConnectGuest.class, null), "1390000");
		ListView list = (ListView) screen.findViewById(R.id.guest_listview);
		waitForRows(list, 10);
		pull(screen.findViewById(R.id.main_pull_refresh_view), false);
		waitForRows(list, 14);

		type(screen, "小");
		// The new query's 4 hits replace the 14 rows, so paging has started over.
		waitForRows(list, 4);
		assertEquals("小红", cell(list, 0, R.id.item_text1));
		assertEquals("小丽", cell(list, 3, R.id.item_text1));
	}

	@Test
	public void searchesSubAgentsByName() {
		loginAs("1001");
		SearchActivity screen = search(start(ConnectAgent.class, null), "赵六");
		ListView list = (ListView) screen.findViewById(R.id.guest_listview);
		waitForRows(list, 1);
		assertEquals("13800000004", cell(list, 0, R.id.item_text2));
	}

	@Test
	public void anEmptyQueryIsRefused() {
		loginAs("1001");
		SearchActivity screen = search(start(ConnectGuest.class, null), "");
		assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
		// The refused query never filled the list, so it has no adapter.
		assertNull(((ListView) screen.findViewById(R.id.guest_listview)).getAdapter());
	}

	@Test
	public void aReplyThatIsNotJsonClosesTheWaitingDialog() {
		loginAs("1001");
		for (String from : new String[] { "GetMyUser", "GetMyAgent" }) {
			// Starts the screen directly with each from value, as a list screen would, so both
			// request kinds are reached.
			SearchActivity screen = start(SearchActivity.class, new Intent(context(), SearchActivity.class).putExtra("from", from));
			// Reset each round so the toast wait sees only this round's message.
			ShadowToast.reset();
			server.breakNext(from);
			type(screen, "小");
			waitForToast("网络出错");
			assertFalse(from, ShadowDialog.getLatestDialog().isShowing());
		}
	}
}
