/*
 * Checks that BusinessRule, opened from More through wdfl, loads the right server page in its
 * WebView for each tab. It also checks that the selected tab is coloured red and the other black,
 * and that FenRun, started from the fenrun_rule click, loads its own page. assertPage compares the
 * WebView's last loaded URL with the server base URL plus a path, then fetches that URL to check
 * the page title.
 */
package com.bribetia.letisgoagent.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.more.More;
import com.comm.util.http.UrlUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BusinessRuleTest extends AppTestBase {

	@Test
	public void tabsAndFenRunShowTheirPages() throws Exception {
		More more = start(More.class, null);
		click(more, R.id.wdfl);
		BusinessRule rule = Robolectric.buildActivity(BusinessRule.class, nextStarted(more)).setup().get();
		assertPage(rule, R.id.rule_webview, "wap/bylg.aspx", "有入客业务规则");

		click(rule, R.id.ruke_not);
		assertPage(rule, R.id.rule_webview, "wap/xiaofen.aspx", "无入客业务规则");
		// The selected tab turns red and the other goes back to black.
		assertEquals(rule.getResources().getColor(R.color.red), ((TextView) rule.findViewById(R.id.ruke_not)).getCurrentTextColor());
		assertEquals(rule.getResources().getColor(R.color.black), ((TextView) rule.findViewById(R.id.ruke_has)).getCurrentTextColor());

		click(rule, R.id.ruke_has);
		assertPage(rule, R.id.rule_webview, "wap/bylg.aspx", "有入客业务规则");
		assertEquals(rule.getResources().getColor(R.color.red), ((TextView) rule.findViewById(R.id.ruke_has)).getCurrentTextColor());

		click(rule, R.id.fenrun_rule);
		FenRun fenRun = Robolectric.buildActivity(FenRun.class, nextStarted(rule)).setup().get();
		assertPage(fenRun, R.id.fenrun_webview, "wap/fenrui.aspx", "分润规则");
	}

	private void assertPage(Activity screen, int webId, String path, String title) throws Exception {
		String url = shadowOf((WebView) screen.findViewById(webId)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + path, url);
		// Fetching the page with UrlUtil.gotoUrl shows that the URL serves the expected page, not
		// only that it was requested.
		assertTrue(UrlUtil.gotoUrl(url).contains("<title>" + title + "</title>"));
	}
}
