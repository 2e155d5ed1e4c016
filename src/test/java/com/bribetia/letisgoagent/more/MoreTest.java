/*
 * Robolectric tests of the More screen: the version label, the four entries that each start a
 * screen, the two-step logout dialog and the update check. Logout reaches MainActivity through the
 * result code that More sets. The test feeds that result back into the home screen by hand before
 * checking which layout shows. The update check asks the test server for its latest version, and
 * server.setLatestVersion turns the outcome from a toast into an update dialog.
 */
package com.bribetia.letisgoagent.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.mine.BusinessRule;
import com.common.util.Preferences;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MoreTest extends AppTestBase {

	@Test
	public void showsVersionOpensEntriesAndLogsOut() {
		loginAs("1001");
		final MainActivity main = start(MainActivity.class, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "推广ID:A1001".equals(((TextView) main.findViewById(R.id.AgentCode)).getText().toString());
			}
		});
		click(main, R.id.mine_more);
		// The IntentForResult is kept because its intent is needed later to route More's result
		// back into main.
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		More more = Robolectric.buildActivity(More.class, asked.intent).setup().get();
		assertEquals("版本号 : 1.0", ((TextView) more.findViewById(R.id.tv_version)).getText().toString());

		// entries and screens are parallel arrays: the click at index i must start the class at
		// the same index.
		int[] entries = { R.id.wdfl, R.id.gy, R.id.help, R.id.yjfk };
		Class<?>[] screens = { BusinessRule.class, About.class, Help.class, FeedBack.class };
		for (int i = 0; i < entries.length; i++) {
			click(more, entries[i]);
			assertEquals(screens[i].getName(), nextStarted(more).getComponent().getClassName());
		}

		// cancel keeps the user; confirm clears it and hands result 2 back to home
		click(more, R.id.logout_button);
		ShadowDialog.getLatestDialog().findViewById(R.id.login_dialog_cancel).performClick();
		assertEquals("1001", Preferences.getInstance(context()).getUserid());
		click(more, R.id.logout_button);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.login_dialog_ok).performClick();
		assertEquals("", Preferences.getInstance(context()).getUserid());
		assertTrue(more.isFinishing());
		assertEquals(2, shadowOf(more).getResultCode());
		// receiveResult hands More's result code 2 and intent to MainActivity, which must then
		// switch to the logged-out layout.
		shadowOf(main).receiveResult(asked.intent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.unlogin_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.logined_layout).getVisibility());

		// A fresh More with no stored user hides the logout button.
		More again = start(More.class, null);
		assertEquals(View.GONE, again.findViewById(R.id.logout_button).getVisibility());
	}

	@Test
	public void updateCheckToastsCurrentOrPromptsForNewer() {
		More more = start(More.class, null);
		click(more, R.id.jcgx);
		// Before setLatestVersion is called, the server's version does not trigger an update, so
		// only the toast appears.
		waitForToast("当前为最新版本！");

		server.setLatestVersion("1.1");
		click(more, R.id.jcgx);
		// The dialog appears only after the network reply, so the test polls for a showing
		// AlertDialog instead of reading it at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(more.getString(R.string.soft_update_title), shadowOf(prompt).getTitle().toString());
		assertEquals(more.getString(R.string.soft_update_info), shadowOf(prompt).getMessage().toString());
	}
}
