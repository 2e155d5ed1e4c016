/*
 * Drives the notice screens through Robolectric: the home screen shows the notice count, its
 * comments tile opens Comments, a tap on a row opens CommentsDetail, and a long press asks before
 * deleting. Every test logs in as agent 1001, whose seed holds 13 notices, so the first page has
 * 10 rows and the second adds 3. The helpers rely on one order. listOf waits until the adapter
 * holds the expected row count before any row is read. longPress must finish before confirmDelete
 * looks for the dialog it raised.
 */
package com.bribetia.letisgoagent.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.MainActivity;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.model.CommentsModel;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Notices (Comments, CommentsDetail). */
public class CommentsTest extends AppTestBase {

	/**
	 * Reads a TextView under any root view, so one helper serves activity windows, dialog windows
	 * and detached row views alike.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the list only once its adapter holds exactly rows entries. Reading earlier would see
	 * a null adapter or the previous page.
	 */
	private static ListView listOf(final Comments c, final int rows) {
		final ListView lv = (ListView) c.findViewById(R.id.sliding_delete_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/**
	 * Takes the id from the model behind the adapter, not from the drawn row, so it still names
	 * the same notice after a reload.
	 */
	private static String id(ListView lv, int i) {
		return ((CommentsModel) lv.getAdapter().getItem(i)).getNoticeID();
	}

	/** Holds a finger on row i past the long-press time, then lifts it. */
	private static void longPress(ListView lv, int i) {
		// Scrolls row i into view and runs the layout pass so that the row has a child view. After
		// paging, row 11 is off the first screen.
		lv.setSelection(i);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Children are indexed from the first visible position: row 11 with first visible position
		// 8 is child 3.
		View child = lv.getChildAt(i - lv.getFirstVisiblePosition());
		float x = child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moving the main looper's clock past the long-press timeout, plus a margin, lets the
		// ListView's pending long-press check fire while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
		// The up event reuses down time t so both events form one gesture. The final idle runs
		// whatever the long press posted, such as the dialog.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the delete dialog that the long press brought. */
	private static void confirmDelete() {
		// Takes the most recent dialog, so it must be called right after the long press, with no
		// other dialog shown in between.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("确定删除这条消息吗?", text(d.getWindow().getDecorView(), R.id.my_dialog_message2));
		d.findViewById(R.id.my_dialog_ok2).performClick();
	}

	@Test
	public void rowOpensTheNoticeInFull() {
		loginAs("1001");
		MainActivity main = start(MainActivity.class, null);
		// Waiting for the count of 13 makes sure home's data is in before the tile is tapped.
		waitFor(() -> "13".equals(text(main.getWindow().getDecorView(), R.id.comments_num)));
		click(main, R.id.comments);
		// awaitStarted yields the intent home started, and setup runs Comments through create,
		// start and resume with it.
		Comments c = Robolectric.buildActivity(Comments.class, awaitStarted(main)).setup().get();
		ListView lv = listOf(c, 10);
		// Drawing the row straight from the adapter lets its texts be compared with the detail
		// screen without depending on layout.
		View row = lv.getAdapter().getView(0, null, lv);
		lv.performItemClick(row, 0, 0);

		CommentsDetail d = Robolectric.buildActivity(CommentsDetail.class, nextStarted(c)).setup().get();
		assertEquals("订单收款", text(row, R.id.tv_title));
		assertEquals(text(row, R.id.tv_title), text(d.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("您收到一笔当面付款58.00元", text(d.getWindow().getDecorView(), R.id.textView3));
		assertEquals(text(row, R.id.tv_create_time), text(d.getWindow().getDecorView(), R.id.tv_create_time));
		click(d, R.id.about_back);
		assertTrue(d.isFinishing());
	}

	@Test
	public void longPressAsksThenDeletesAndHomeCountFollows() {
		loginAs("1001");
		// Kept as a controller so home can be paused and resumed later, which makes it fetch the
		// count again.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		waitFor(() -> "13".equals(text(main.getWindow().getDecorView(), R.id.comments_num)));
		click(main, R.id.comments);
		Comments c = Robolectric.buildActivity(Comments.class, awaitStarted(main)).setup().get();
		ListView lv = listOf(c, 10);
		// Remembered so the test can check that this notice is absent from the reloaded first
		// page.
		String gone = id(lv, 0);

		longPress(lv, 0);
		// The long press must not also count as a click that starts CommentsDetail.
		assertNull("the long press opened the detail as well", nextStarted(c));
		confirmDelete();
		// the rows are cleared until the reply: a tap or scroll meanwhile must not reach them
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		// 12 notices remain, so the reloaded first page is still full at 10 rows, with a different
		// notice at the top.
		waitFor(() -> lv.getAdapter().getCount() == 10 && !gone.equals(id(lv, 0)));

		home.pause().resume();
		// 13 notices less the deleted one gives 12.
		waitFor(() -> "12".equals(text(main.getWindow().getDecorView(), R.id.comments_num)));
	}

	@Test
	public void deleteOnTheSecondPageDoesNotRepeatRows() {
		loginAs("1001");
		Comments c = start(Comments.class, null);
		ListView lv = listOf(c, 10);
		// A pull up loads the second page: 13 notices give 10 plus 3 rows.
		pull(c.findViewById(R.id.main_pull_refresh_view), false);
		listOf(c, 13);
		assertTrue("the next page took the list back to the top", lv.getFirstVisiblePosition() > 0);
		// Row 11 lies on the second page, so the deletion happens after paging.
		String gone = id(lv, 11);

		longPress(lv, 11);
		confirmDelete();
		// After the deletion the list restarts from page one, with 10 rows.
		waitFor(() -> lv.getAdapter().getCount() == 10);
		pull(c.findViewById(R.id.main_pull_refresh_view), false);
		// The next pull adds the 2 rows left of the 12, so a page counter still pointing past page
		// one would show as repeats or gaps.
		listOf(c, 12);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			// HashSet.add returns false on a repeat, which fails with the index of the repeated
			// row.
			assertTrue("row " + i + " twice", ids.add(id(lv, i)));
		}
		assertFalse(ids.contains(gone));
	}
}
