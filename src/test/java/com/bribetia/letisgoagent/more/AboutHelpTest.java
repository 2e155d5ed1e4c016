/*
 * Robolectric tests that the About and Help screens load their page from the test server and share
 * an invitation through a chooser. The logged-in case reaches both screens from MainActivity and
 * checks two things on each: the loaded address and page title through assertPage, and the shared
 * text through sharedText. The logged-out case clears the stored user id. It then checks that
 * About starts nothing on share, while Help still shares a download link whose agent id is empty.
 */
package com.bribetia.letisgoagent.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;
import com.comm.util.http.UrlUtil;
import com.common.util.Preferences;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutHelpTest extends AppTestBase {

	@Test
	public void pagesLoadAndShareTheInvitation() throws Exception {
		loginAs("1001");
		final MainActivity main = start(MainActivity.class, null);
		// The AgentCode label only reads this value once the home screen's asynchronous load has
		// finished, so the clicks below see a loaded screen.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "推广ID:A1001".equals(((TextView) main.findViewById(R.id.AgentCode)).getText().toString());
			}
		});
		// Both shares must contain this link: the server base URL plus the agentid of the
		// logged-in user 1001.
		String link = server.baseUrl() + "download/LetIsGoOA/download.aspx?agentid=1001";

		click(main, R.id.logo);
		About about = Robolectric.buildActivity(About.class, nextStarted(main)).setup().get();
		assertPage(about, R.id.about_webview, "wap/aboutus_agent.aspx", "关于我们");
		String text = sharedText(about);
		assertTrue(text, text.contains("A1001") && text.contains("13800000001") && text.contains(link));

		click(main, R.id.mine_more);
		// More is started for a result, so its intent is read from getNextStartedActivityForResult
		// rather than through nextStarted.
		More more = Robolectric.buildActivity(More.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		click(more, R.id.help);
		Help help = Robolectric.buildActivity(Help.class, nextStarted(more)).setup().get();
		assertPage(help, R.id.help_webview, "wap/agenthelp.aspx", "帮助中心");
		text = sharedText(help);
		assertTrue(text, text.contains("A1001") && text.contains("13800000001") && text.contains(link));
	}

	@Test
	public void loggedOutAboutDoesNotShareButHelpDoes() {
		// An empty user id is how these tests log the user out.
		Preferences.getInstance(context()).setUserid("");
		About about = start(About.class, null);
		click(about, R.id.share);
		assertNull(nextStarted(about));

		Help help = start(Help.class, null);
		String text = sharedText(help);
		// With no user the agentid parameter is left empty, so the text ends right after the
		// equals sign.
		assertTrue(text, text.endsWith("download/LetIsGoOA/download.aspx?agentid="));
	}

	/**
	 * Checks that the WebView last loaded the server base plus path, then fetches that URL itself
	 * and requires the title, so both the address and the server's reply are verified.
	 */
	private void assertPage(Activity screen, int webId, String path, String title) throws Exception {
		String url = shadowOf((WebView) screen.findViewById(webId)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + path, url);
		assertTrue(UrlUtil.gotoUrl(url).contains("<title>" + title + "</title>"));
	}

	/** Taps share and returns the text handed to the chooser. */
	private static String sharedText(Activity screen) {
		click(screen, R.id.share);
		Intent chooser = nextStarted(screen);
		// The share button wraps an ACTION_SEND intent in a chooser, and the inner intent is read
		// back from EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}
}
