/*
 * Brings up the main screen the way the tests do and waits until its window is laid out. It then
 * walks the view tree for visible text and draws the window into a PNG.
 */
package com.bribetia.letisgoagent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The app's start command (README): starts the stub server, launches the manifest's launcher
 * activity under Robolectric against it, prints the texts of the first screen and saves a
 * screenshot to target/start-screen.png. Not a test: surefire runs it only when named.
 */
@Config(qualifiers = "w360dp-h640dp")
public class AppStart extends AppTestBase {

	@Test
	public void run() throws Exception {
		System.out.println("Stub server: " + server.baseUrl());
		// A null intent makes start build a plain launch intent for MainActivity.
		final MainActivity main = start(MainActivity.class, null);
		// createBitmap rejects a zero width, so drawing waits until the decor view has been
		// measured.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.getWindow().getDecorView().getWidth() > 0;
			}
		});
		View root = main.getWindow().getDecorView();
		System.out.println("Screen: " + main.getClass().getName());
		printTexts(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// GONE or INVISIBLE views are skipped along with their children, so only what the screen
		// shows is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
