/*
 * Tests the partner's spread screens under agentspread, reusing SpreadTest helpers for the steps
 * they share with the user version. The list screen AgentTuiguang is opened from home through
 * wdfl. Its rows load in pages, open AgentMyTuiGuang details when clicked, and can be deleted by a
 * swipe. New and edited spreads go through AgentNewTui, whose result each test hands back itself
 * with receiveResult. The last case covers the registration QR screen and the visit counts.
 */
package com.bribetia.letisgoagent.agentspread;

import static com.bribetia.letisgoagent.mine.SpreadTest.build;
import static com.bribetia.letisgoagent.mine.SpreadTest.crop;
import static com.bribetia.letisgoagent.mine.SpreadTest.details;
import static com.bribetia.letisgoagent.mine.SpreadTest.distinctTitles;
import static com.bribetia.letisgoagent.mine.SpreadTest.edit;
import static com.bribetia.letisgoagent.mine.SpreadTest.fromHome;
import static com.bribetia.letisgoagent.mine.SpreadTest.qrText;
import static com.bribetia.letisgoagent.mine.SpreadTest.reportChange;
import static com.bribetia.letisgoagent.mine.SpreadTest.rowTitle;
import static com.bribetia.letisgoagent.mine.SpreadTest.startedOf;
import static com.bribetia.letisgoagent.mine.SpreadTest.swipeDelete;
import static com.bribetia.letisgoagent.mine.SpreadTest.text;
import static com.bribetia.letisgoagent.mine.SpreadTest.visitRow;
import static com.bribetia.letisgoagent.mine.SpreadTest.visitTotals;
import static com.bribetia.letisgoagent.mine.SpreadTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.mine.TuiGuangCode;

import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The partner spreads (agentspread): where their code differs from the user twin's (SpreadTest). */
public class AgentSpreadTest extends AppTestBase {

	@Test
	public void listPagesAndComesBackWithoutRepeatedRows() throws Exception {
		// Nine spreads are added for agent 1001 straight through the server's AddSpread_Agent
		// endpoint. With the three seeded ones that makes twelve, so the list needs two pages.
		for (int i = 1; i <= 9; i++) {
			new URL(server.baseUrl() + "API/AgentInterface.aspx?op=AddSpread_Agent&AgentID=1001&Title="
					+ URLEncoder.encode("合作推广" + i, "UTF-8") + "&Logo=" + server.baseUrl()
					+ "files/spreadagent1.jpg&Content=c&IsHide=0").openStream().close();
		}
		ActivityController<AgentTuiguang> c = fromHome(R.id.wdfl, AgentTuiguang.class);
		AgentTuiguang screen = c.get();
		assertEquals("商务推广", text(screen, R.id.tuiguang_title));
		ListView list = screen.findViewById(R.id.tuiguang_listview);
		// The first page holds ten rows: the default spread on top, then the newest added spread.
		waitForRows(list, 10);
		assertEquals("诚招合作商|合作推广9", rowTitle(list, 0) + "|" + rowTitle(list, 1));
		// Pulling with false loads the second page and takes the list to twelve rows. With true,
		// as in the delete case, the list reloads from the start.
		pull(screen.findViewById(R.id.main_pull_refresh_view), false);
		waitForRows(list, 12);
		assertEquals("区域合伙人计划", rowTitle(list, 11));
		// Row 10 is the first row of the second page, and its details intent carries SpreadID 15
		// and tag 1.
		list.performItemClick(null, 10, 10);
		Intent details = startedOf(screen, AgentMyTuiGuang.class.getName());
		assertEquals("15|1", details.getStringExtra("SpreadID") + "|" + details.getStringExtra("tag"));
		// A full stop and restart must reload the first page without appending it to the rows
		// already shown, leaving ten rows with distinct titles. Paging again reaches twelve rows,
		// and reportChange brings the list back to its first ten.
		c.pause().stop().restart().start().resume();
		waitForRows(list, 10);
		assertEquals(10, distinctTitles(list));
		pull(screen.findViewById(R.id.main_pull_refresh_view), false);
		waitForRows(list, 12);
		reportChange(screen);
		waitForRows(list, 10);
	}

	@Test
	public void deletesWithItsOwnOpButNotTheDefault() {
		AgentTuiguang screen = fromHome(R.id.wdfl, AgentTuiguang.class).get();
		ListView list = screen.findViewById(R.id.tuiguang_listview);
		waitForRows(list, 3);
		// Row 0 is the default spread, and deleting it is refused with a toast. Row 1 is deleted
		// through the partner's own op, and a refresh leaves two rows.
		swipeDelete(list, 0);
		assertEquals("当前推广不能删除", ShadowToast.getTextOfLatestToast());
		swipeDelete(list, 1);
		waitForToast("删除成功");
		pull(screen.findViewById(R.id.main_pull_refresh_view), true);
		waitForRows(list, 2);
		assertEquals("诚招合作商|区域合伙人计划", rowTitle(list, 0) + "|" + rowTitle(list, 1));
	}

	@Test
	public void newSpreadFromGalleryKeepsATitleWithSpacesAndGetsItsQrCode() throws Exception {
		AgentTuiguang screen = fromHome(R.id.wdfl, AgentTuiguang.class).get();
		final ListView list = screen.findViewById(R.id.tuiguang_listview);
		waitForRows(list, 3);
		click(screen, R.id.new_tui);
		IntentForResult toNew = shadowOf(screen).getNextStartedActivityForResult();
		AgentNewTui form = build(AgentNewTui.class, toNew.intent);
		assertEquals("新建商务推广", text(form, R.id.new_title));
		// The title and content contain spaces, and the title must reach the list row unchanged.
		edit(form, R.id.rel, "合作 招募 2");
		edit(form, R.id.tui_content, "区域 合作");
		form.findViewById(R.id.tuiguang_image).performClick();
		// The dialog's neutral button picks from the gallery, which starts an ACTION_GET_CONTENT
		// request. The test answers it with a media URI and then crops.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_dialog_neutral).performClick();
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		crop(form);
		// The first submit meets a broken AddSpread_Agent reply: the progress dialog closes and
		// the form stays open, so the second submit can succeed and finish it.
		server.breakNext("AddSpread_Agent");
		click(form, R.id.rebate_rule);
		waitForToast("网络出错");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
		click(form, R.id.rebate_rule);
		waitFor(form::isFinishing);
		// Once the form's result is handed back, the list shows four rows with the new spread
		// second, right after the default.
		shadowOf(screen).receiveResult(toNew.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(() -> list.getAdapter().getCount() == 4 && rowTitle(list, 1).equals("合作 招募 2"));
		list.performItemClick(null, 1, 1);
		AgentMyTuiGuang d = build(AgentMyTuiGuang.class, startedOf(screen, AgentMyTuiGuang.class.getName()));
		// The new spread's QR code encodes a share address built from its SpreadID.
		assertEquals("http://share.example/shareagent/Default1.aspx?SpreadID=3000001001",
				qrText(d.findViewById(R.id.code_logo)));
	}

	@Test
	public void detailsEditThenTheNextEditAndTheShareTakeTheNewFields() throws Exception {
		AgentTuiguang screen = fromHome(R.id.wdfl, AgentTuiguang.class).get();
		ListView list = screen.findViewById(R.id.tuiguang_listview);
		waitForRows(list, 3);
		list.performItemClick(null, 1, 1);
		final AgentMyTuiGuang d = build(AgentMyTuiGuang.class, startedOf(screen, AgentMyTuiGuang.class.getName()));
		assertEquals("查看商务推广", text(d, R.id.my_tuiguang_title));
		// details joins the detail screen's fields with |.
		assertEquals("代理商招募|张三|13800000001|北京市北京市朝阳区|朝阳区建国路88号|低门槛成为代理商|我的信息：显示", details(d));
		click(d, R.id.modify);
		IntentForResult toEdit = shadowOf(d).getNextStartedActivityForResult();
		// The edit form is titled for modifying rather than creating. After its result is handed
		// back, the detail view, the next edit intent's extras and the share all use the new title
		// and content.
		AgentNewTui form = build(AgentNewTui.class, toEdit.intent);
		assertEquals("修改商务推广", text(form, R.id.new_title));
		edit(form, R.id.rel, "代理商 招募");
		edit(form, R.id.tui_content, "新 内容");
		click(form, R.id.rebate_rule);
		waitForToast("修改成功");
		shadowOf(d).receiveResult(toEdit.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		waitFor(() -> text(d, R.id.textview1).equals("代理商 招募"));
		assertEquals("新 内容", text(d, R.id.textview5));
		click(d, R.id.modify);
		Intent again = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals("代理商 招募|新 内容", again.getStringExtra("Title") + "|" + again.getStringExtra("Content"));
		click(d, R.id.share_button);
		// The share goes through a chooser. The inner intent's text is the content followed by the
		// share URL with SpreadID 15 and agentid 1001, and its subject is the title.
		Intent share = startedOf(d, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("新 内容" + server.baseUrl() + "shareagent/default.aspx?SpreadID=15&agentid=1001",
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("代理商 招募", share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void registrationQrCodeAndVisitCounts() throws Exception {
		AgentTuiguang screen = fromHome(R.id.wdfl, AgentTuiguang.class).get();
		assertEquals("商务二维码注册", text(screen, R.id.code_button));
		click(screen, R.id.code_button);
		TuiGuangCode code = build(TuiGuangCode.class, startedOf(screen, TuiGuangCode.class.getName()));
		assertEquals("商务推广二维码|扫一扫，立即申请合作", text(code, R.id.tuiguang_title) + "|" + text(code, R.id.content));
		assertEquals(server.baseUrl() + "wap/regagent.aspx?code=A1001", qrText(code.findViewById(R.id.logo)));
		click(screen, R.id.visit_button);
		AgentVisitCount v = build(AgentVisitCount.class, startedOf(screen, AgentVisitCount.class.getName()));
		ListView rows = v.findViewById(R.id.visit_listview);
		waitForRows(rows, 3);
		// n holds the expected counts in the order the labels use them: last month, this month,
		// yesterday, today. Each pair is separated by two tabs.
		int[] n = visitTotals(new int[] { 0, 1 }, new int[] { 1 });
		assertEquals("上月访问量: " + n[0] + "\t\t本月访问量: " + n[1], text(v, R.id.fee_total));
		assertEquals("昨日访问量: " + n[2] + "\t\t今日访问量: " + n[3], text(v, R.id.alldeliveryfee));
		assertEquals("北京市朝阳区 192.0.2.20", visitRow(rows, 0));
	}
}
