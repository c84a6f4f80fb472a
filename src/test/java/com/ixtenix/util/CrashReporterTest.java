/*
 * Tests the CrashReporter that Main installs as the JVM-wide default uncaught exception handler. A
 * crash is written to the log at getLogPath and passed on to the handler that was there before. At
 * the next start it is offered in a dialog whose neutral button keeps the log and whose negative
 * button deletes it. Static state of CrashReporter is reset by reflection before each test. The
 * default handler is restored in finally, because it is shared by every test in the JVM.
 */
package com.ixtenix.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ixtenix.talkingsantaginger.Main;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

	// statics outlive a test app; start as a fresh process would
	private static void freshProcess() throws Exception {
		// Both fields are set to null, which is how a new process would find them.
		for (String name : new String[] { "defaultHandler", "logPath" }) {
			Field field = CrashReporter.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Test
	public void crashIsWrittenPassedOnAndOfferedAtNextStart() throws Exception {
		freshProcess();
		List<Throwable> passedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The earlier handler only records what it receives, so the crashes below are counted
		// instead of ending the test.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			// Main replaces the earlier handler with its own reporter.
			assertSame(main.crashReporter, Thread.getDefaultUncaughtExceptionHandler());
			File log = new File(CrashReporter.getLogPath());
			assertFalse(log.exists());

			main.crashReporter.uncaughtException(Thread.currentThread(), new IllegalStateException("first crash"));
			main.crashReporter.uncaughtException(Thread.currentThread(), new IllegalStateException("second crash"));
			String report = Files.readString(log.toPath());
			// The second report replaces the first in the log file, and both exceptions are still
			// passed on.
			assertTrue(report.contains("second crash") && !report.contains("first crash"));
			assertEquals(2, passedOn.size());

			// A second activity plays the next start; it finds the log and shows the offer.
			Robolectric.buildActivity(Main.class).setup();
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(offer.isShowing());
			offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(log.exists());
			// The same dialog is shown again to try the negative button, which removes the log.
			offer.show();
			offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(log.exists());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void withNoEarlierHandlerALaterStartStillWritesTheCrash() throws Exception {
		freshProcess();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null);
		try {
			// The first start leaves its reporter as the default handler, so the second Main
			// starts with a handler already in place and must still write the crash.
			Robolectric.buildActivity(Main.class).setup();
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			main.crashReporter.uncaughtException(Thread.currentThread(), new IllegalStateException("a crash"));
			assertTrue(Files.readString(new File(CrashReporter.getLogPath()).toPath()).contains("a crash"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
