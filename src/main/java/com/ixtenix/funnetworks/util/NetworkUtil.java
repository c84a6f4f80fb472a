/*
 * Static helpers: an MMS feature check, a guard that throws when not on the main thread, and
 * whole-file UTF-8 read and write under getFilesDir.
 */
package com.ixtenix.funnetworks.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixtenix.talkingfriends.MainProxy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Small helpers: the MMS capability check, the main-thread check and the storage files kept in
 * the app's files directory.
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	/** A device can send MMS when it has telephony messaging. */
	public static boolean canSendMms(MainProxy mainProxy) {
		return mainProxy.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING);
	}

	public static void checkMainThread() {
		// Compares loopers, so a thread with no looper or with its own looper fails. The thread's
		// name goes into the message.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Not on the main thread: " + Thread.currentThread().getName());
		}
	}

	/** Reads the named file of the app's files directory as UTF-8 text. */
	public static String readFile(Context context, String name) throws IOException {
		// Reads the whole file into memory. A missing file throws an IOException; it does not
		// return null.
		return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
	}

	/** Writes the text as UTF-8 to the named file of the app's files directory, replacing it. */
	public static void writeFile(Context context, String name, String content) throws IOException {
		// With no options, Files.write creates or truncates the file, so the old content is fully
		// replaced.
		Files.write(new File(context.getFilesDir(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}
}
