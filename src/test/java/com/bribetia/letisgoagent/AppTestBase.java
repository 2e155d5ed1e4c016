/*
 * Gives each Robolectric test class a running stub server, with the app's requests pointed at it
 * through ServerSetting. Before each test, the server data and preferences start fresh. The
 * helpers start activities, log in, click, pull lists and wait, idling the main looper so posted
 * work and callbacks run.
 */
package com.bribetia.letisgoagent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.comm.util.http.ServerSetting;
import com.common.util.Preferences;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Starts the stub server once, points the app at it and reseeds its data before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Started only while still null, so later classes reuse it.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		// Set for every class once the server exists, so every address the app builds through
		// ServerSetting goes to it.
		System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
	}

	@Before
	public void resetServer() {
		server.reset();
		// Preferences keeps the first test's Application as a static: each test starts afresh
		ReflectionHelpers.setStaticField(Preferences.class, "instance", null);
	}

	protected static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs the seeded agent in as LoginActivity would leave it. */
	protected static void loginAs(String agentId) {
		// The password is fixed; only the id varies between tests.
		Preferences.getInstance(context()).setUserid(agentId);
		Preferences.getInstance(context()).setPwd("123456");
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		if (intent == null) {
			intent = new Intent(context(), type);
		}
		// setup runs create, start and resume and makes the window visible, so views can be
		// clicked at once.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Idles the main looper until the condition holds (replies arrive on a background thread). */
	protected static void waitFor(Callable<Boolean> condition) {
		// A 15 second limit. Each round first runs everything due on the main looper, so callbacks
		// posted from the background reach the screen before the check.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				Thread.sleep(20);
			} catch (Exception e) {
				// An exception in the condition fails the test at once instead of being retried.
				throw new AssertionError(e);
			}
		}
		fail("condition not met in time");
	}

	protected static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts; an earlier toast with this text does not satisfy
				// the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		v.performClick();
		// Idling runs what the click posted before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pulls a PullToRefreshView down (refresh) or up (load more) as its top comment says: its list
	 * is first shown at the top or bottom, then a drag far past the header/footer and a release;
	 * then the screen's postDelayed(.., 1000) is let run.
	 */
	protected static void pull(View pullView, boolean down) {
		android.view.ViewGroup group = (android.view.ViewGroup) pullView;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof android.widget.ListView) {
				android.widget.ListView list = (android.widget.ListView) group.getChildAt(i);
				// Selecting the first or last row brings that edge into view so the pull's edge
				// check passes.
				list.setSelection(down ? 0 : Math.max(0, list.getCount() - 1));
			}
		}
		// Gives the selection 100 ms to lay out before the touch events.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		long t = android.os.SystemClock.uptimeMillis();
		float x = 10, y = pullView.getHeight() / 2f, dy = down ? 600 : -600;
		int[] steps = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
		for (int i = 0; i < steps.length; i++) {
			// Example for a pull down: down at y, moves to y+300 and y+600, up at y+600. The first
			// move passes the slop and starts the pull, and the half drag rate makes the release
			// distance 300 px.
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 10, steps[i], x, y + dy * Math.min(i, 2) / 2, 0);
			pullView.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Waits (idling the main looper) until the activity has started another and returns that intent. */
	protected static Intent awaitStarted(final Activity activity) {
		// An array, because the anonymous Callable can only change the contents of a final
		// variable.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = nextStarted(activity);
				return started[0] != null;
			}
		});
		return started[0];
	}
}
