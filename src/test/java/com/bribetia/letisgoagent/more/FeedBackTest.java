/*
 * Robolectric tests of the FeedBack screen: picking a type from its list dialog, the local refusal
 * of empty content, and what the test server stores after a send. A send finishes the screen only
 * after the server replies. The test therefore waits for isFinishing before it reads toasts or the
 * server's stored feedback rows.
 */
package com.bribetia.letisgoagent.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.R;
import com.common.util.Preferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedBackTest extends AppTestBase {

	@Test
	public void sendsFeedbackOfThePickedType() {
		loginAs("1001");
		More more = start(More.class, null);
		click(more, R.id.yjfk);
		final FeedBack feedBack = Robolectric.buildActivity(FeedBack.class, nextStarted(more)).setup().get();

		click(feedBack, R.id.fee_type);
		ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Taps position 2 in the type dialog; the stored Feedbacktype is later 3, one more than
		// the position.
		types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
		assertEquals("您的新需求", ((TextView) feedBack.findViewById(R.id.fee_type)).getText().toString());

		// With the content still empty the screen refuses on its own with a toast and stays open.
		click(feedBack, R.id.feed_ok);
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		assertFalse(feedBack.isFinishing());

		((EditText) feedBack.findViewById(R.id.feed_content)).setText("  推广&分享 加载有点慢 ");
		((EditText) feedBack.findViewById(R.id.fee_link)).setText("QQ 10001");
		click(feedBack, R.id.feed_ok);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return feedBack.isFinishing();
			}
		});
		assertEquals("感谢您的意见", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> stored = server.feedback();
		assertEquals(1, stored.size());
		assertEquals("1001", stored.get(0).get("UserID"));
		assertEquals("3", stored.get(0).get("Feedbacktype"));
		// The content is stored without its leading and trailing spaces, while the ampersand
		// passes through unchanged.
		assertEquals("推广&分享 加载有点慢", stored.get(0).get("Content"));
		assertEquals("QQ 10001", stored.get(0).get("linkinfo"));
	}

	@Test
	public void spacesOnlyAreRefusedByTheServerWithItsMessage() {
		// Logged out, the stored UserID becomes 0.
		Preferences.getInstance(context()).setUserid("");
		final FeedBack feedBack = start(FeedBack.class, null);
		EditText content = (EditText) feedBack.findViewById(R.id.feed_content);
		content.setText("   ");
		// Three spaces pass the local empty check, so this request reaches the server, which
		// refuses it with its own message and stores nothing.
		click(feedBack, R.id.feed_ok);
		// requests run one after another, so the second reply comes after the first
		content.setText("ok");
		click(feedBack, R.id.feed_ok);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return feedBack.isFinishing();
			}
		});
		// Two toasts in all: the server's refusal of the first send and the success of the second,
		// which is the only stored row.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("请输入反馈内容"));
		assertEquals(1, server.feedback().size());
		assertEquals("ok", server.feedback().get(0).get("Content"));
		assertEquals("0", server.feedback().get(0).get("UserID"));
	}
}
