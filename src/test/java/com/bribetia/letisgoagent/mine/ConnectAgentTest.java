/*
 * Tests ConnectAgent, reached from home's pjgl tile. Its first tab lists sub-agents ten at a time
 * under two totals, and a tap on a row dials that sub-agent. Its second tab lists bonus days, and
 * each day opens AgentBonusActivity. Rows are read with the cell, text and waitForRows helpers
 * imported from ConnectGuestTest, always after waiting for the expected count. The last test
 * checks that a reply that is not JSON leaves a toast and no waiting dialog, on both tabs.
 */
package com.bribetia.letisgoagent.mine;

import static com.bribetia.letisgoagent.mine.ConnectGuestTest.cell;
import static com.bribetia.letisgoagent.mine.ConnectGuestTest.text;
import static com.bribetia.letisgoagent.mine.ConnectGuestTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 合作商关注: the partners and agents under this one and their bonuses by day. */
public class ConnectAgentTest extends AppTestBase {

	/**
	 * Goes through home so ConnectAgent starts with the very intent home built, extras included.
	 */
	static ConnectAgent openFromHome(String agent) {
		loginAs(agent);
		MainActivity home = start(MainActivity.class, null);
		click(home, R.id.pjgl);
		return start(ConnectAgent.class, nextStarted(home));
	}

	@Test
	public void listsSubAgentsPageByPageDialsAndOpensSearch() {
		ConnectAgent screen = openFromHome("1001");
		ListView agents = (ListView) screen.findViewById(R.id.agent_listview);
		waitForRows(agents, 10);
		assertEquals("累计合作商:5人", text(screen, R.id.tv4));
		assertEquals("累计代理商:8人", text(screen, R.id.tv5));
		assertEquals("赵六便民店", cell(agents, 0, R.id.item_text1));
		// The prefix gives the row's kind: (合) for a partner, (代) for an agent.
		assertEquals("(合)110000", cell(agents, 0, R.id.item_text3));
		assertEquals("(代)110000", cell(agents, 1, R.id.item_text3));
		// not yet approved: red
		TextView pending = (TextView) agents.getAdapter().getView(1, null, agents).findViewById(R.id.item_text1);
		assertEquals(screen.getResources().getColor(R.color.red1), pending.getCurrentTextColor());

		// The pull up fetches page two: 13 sub-agents make 10 plus 3 rows.
		pull(screen.findViewById(R.id.main_pull_refresh_view), false);
		waitForRows(agents, 13);
		assertEquals("沈七服装店", cell(agents, 12, R.id.item_text1));

		// A tap starts a dial intent for the row's phone number instead of opening a screen.
		agents.performItemClick(agents.getChildAt(0), 0, 0);
		Intent dial = nextStarted(screen);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000004", dial.getDataString());

		click(screen, R.id.search);
		// The from extra tells SearchActivity which list to search.
		assertEquals("GetMyAgent", nextStarted(screen).getStringExtra("from"));
	}

	@Test
	public void bonusTabOpensTheDaysSubAgents() {
		ConnectAgent screen = openFromHome("1001");
		waitForRows((ListView) screen.findViewById(R.id.agent_listview), 10);
		// agent2 switches to the bonus tab. The tab has its own list and rewrites the totals in
		// tv4 and tv5.
		click(screen, R.id.agent2);
		ListView days = (ListView) screen.findViewById(R.id.agent_listview2);
		waitForRows(days, 5);
		assertEquals("累计合/代收益:153.00", text(screen, R.id.tv4));
		assertEquals("累计锁定收益:30.60", text(screen, R.id.tv5));
		// Taken from the clock at run time, so the expected date moves with the day the test runs.
		String yesterday = LocalDate.now().minusDays(1).toString();
		assertEquals(yesterday, cell(days, 1, R.id.item_text3));
		assertEquals("33.00", cell(days, 1, R.id.item_text1));
		assertEquals("6.60", cell(days, 1, R.id.item_text2));

		// Opening a day passes its date on, which becomes AgentBonusActivity's title.
		days.performItemClick(days.getChildAt(1), 1, 1);
		AgentBonusActivity day = start(AgentBonusActivity.class, nextStarted(screen));
		assertEquals(yesterday, text(day, R.id.tvTitle));
		ListView rows = (ListView) day.findViewById(R.id.listview);
		waitForRows(rows, 2);
		// The footer repeats the day's row: 33.00 for the locked side and 6.60 for this agent.
		assertEquals("锁定人收益：33.00    我的收益：6.60", text(day, R.id.bottom_textview1));
		assertEquals("赵六便民店", cell(rows, 0, R.id.item_text1));
		assertEquals("合作商", cell(rows, 0, R.id.item_text4));
		assertEquals("李四工作室", cell(rows, 1, R.id.item_text1));
		assertEquals("3.00", cell(rows, 1, R.id.item_text3));
	}

	@Test
	public void aReplyThatIsNotJsonGetsAMessageAndClosesTheWaitingDialog() {
		loginAs("1001");
		// breakNext makes the next GetMyAgent reply not JSON, so the first load fails while being
		// read.
		server.breakNext("GetMyAgent");
		ConnectAgent screen = start(ConnectAgent.class, null);
		waitForToast("网络出错");
		// The loading dialog must also close on the failure path.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Clearing earlier toasts lets the second wait see only the bonus tab's message.
		ShadowToast.reset();
		server.breakNext("AgentBonus");
		click(screen, R.id.agent2);
		waitForToast("网络出错");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
