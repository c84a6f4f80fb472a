/*
 * Runs the app as a scripted session rather than a check. It starts Main, plays each touch named
 * in the "touches" system property, lets real time pass, then saves a screenshot and prints the
 * GameEngine log lines that arrived since the last report. A name that is a view id is tapped at
 * the view's centre. Any other name must be a RectF field of TouchAreas, which is swiped across
 * from its centre to its right edge on the scene view, except tapArea, which is tapped. printed
 * carries over between reports so each log line is printed once.
 */
package com.ixtenix.talkingsantaginger;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.engine.EngineTesting;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The host: starts Main, plays the touches named in -Dtouches (view ids or TouchAreas fields) in
 * order, saves a screenshot after each under target/screens and prints what played. -Ddebug=true
 * stands in for a debug build: the app starts in debug mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
	private int printed;

	@Test
	public void run() throws Exception {
		// Boolean.getBoolean reads the "debug" system property; it is false when the property is
		// absent.
		TalkingFriendsApplication.debugMode = Boolean.getBoolean("debug");
		// the first start's questions hold the sound until answered: the host answers them no
		Main main = EngineTesting.start();
		report(main, 0, "start");
		int step = 0;
		// Names are comma-separated and blanks are skipped, so without the property only the start
		// screenshot is made.
		for (String name : System.getProperty("touches", "").split(",")) {
			if (!name.isBlank()) {
				touch(main, name.trim());
				settle(3000);
				report(main, ++step, name.trim());
			}
		}
	}

	private void touch(Main main, String name) throws Exception {
		// getIdentifier gives 0 for an unknown id, and then the name is looked up as a public
		// static field of TouchAreas.
		int id = main.getResources().getIdentifier(name, "id", main.getPackageName());
		View view = id != 0 ? main.findViewById(id) : main.findViewById(R.id.scene);
		float x0 = view.getWidth() / 2f, x1 = x0, y = view.getHeight() / 2f;
		if (id == 0) {
			RectF area = (RectF) TouchAreas.class.getField(name).get(null);
			// Area values are fractions of the view's size. For example, an area spanning 0.2 to
			// 0.6 on a 1000 px wide view starts at x 400 and ends at 599.
			x0 = area.centerX() * view.getWidth();
			x1 = name.equals("tapArea") ? x0 : area.right * view.getWidth() - 1;
			y = area.centerY() * view.getHeight();
		}
		send(view, MotionEvent.ACTION_DOWN, x0, y);
		// Five moves 40 ms apart slide evenly from x0 to x1, and a 300 ms hold comes before the
		// release.
		for (int i = 1; i <= 5; i++) {
			settle(40);
			send(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y);
		}
		settle(300);
		send(view, MotionEvent.ACTION_UP, x1, y);
	}

	private static void send(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void settle(long ms) throws InterruptedException {
		// Goes by the wall clock so background threads get real time, idling the main looper every
		// 5 ms.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	private void report(Main main, int step, String name) throws Exception {
		View root = main.getWindow().getDecorView();
		// NATIVE graphics mode makes this draw real pixels. The root must already have a size,
		// since createBitmap rejects zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + step + "-" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("GameEngine");
		System.out.println("== " + name + " (" + file + ")");
		// printed keeps its place between reports, so only log lines added since the last report
		// are printed.
		for (; printed < lines.size(); printed++) {
			System.out.println("   " + lines.get(printed).msg);
		}
	}
}
