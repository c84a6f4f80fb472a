/*
 * Shared helpers for the engine tests: start Main and answer its start-up questions, read what
 * played from the GameEngine log tag, and wait. Waiting mixes wall-clock sleeps with draining the
 * main looper, because the engine keeps real time while posted work runs only when the looper is
 * idled. waitFor fails after 15 seconds and lists every line played so far.
 */
package com.ixtenix.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.talkingsantaginger.Main;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts Main and waits for the engine, whose frames and sounds keep real time. */
public final class EngineTesting {

	/**
	 * Main after its start screen: transition, intro, transition, pending task done, and the first
	 * start's questions (push, then child mode), which hold the sound while open, answered no.
	 */
	public static Main start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Two default animations, no pending task and a quiet player together mark the end of the
		// start sequence.
		waitFor(() -> count("animation default") == 2 && GameEngine.getInstance().pendingTask == null && quiet());
		// This clicks the negative button on each showing dialog until none is left. Idling after
		// each click lets the next question post itself, and getLatestAlertDialog is null if no
		// dialog was ever made.
		for (AlertDialog question; (question = ShadowAlertDialog.getLatestAlertDialog()) != null && question.isShowing();) {
			question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return main;
	}

	public static List<String> played() {
		List<String> lines = new ArrayList<>();
		// Every message under the GameEngine tag is one played line, in log order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameEngine")) {
			lines.add(item.msg);
		}
		return lines;
	}

	public static int count(String line) {
		// The whole line must match exactly, and repeats are counted.
		return Collections.frequency(played(), line);
	}

	public static boolean quiet() {
		// A quietTime of zero or more counts as quiet; a negative value counts as busy.
		return GameEngine.getInstance().player.quietTime() >= 0;
	}

	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out; played " + played(), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			sleep(5);
		}
	}

	public static void waitForLine(String line) {
		waitFor(() -> played().contains(line));
	}

	public static void sleep(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Unlike a bare Thread.sleep, this runs due main-looper work every 5 ms while it waits.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Moves the main looper's clock on, running what falls due. */
	public static void idleFor(long ms) {
		// No real time passes here; only the looper's clock moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static void action(int action) {
		Main.getStateManager().fireAction(action);
	}

	public static void touch(View view, int action, float x, float y) {
		// The down time, event time and meta state are all zero, and the event goes straight to
		// the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
