/*
 * Holds process-wide statics: the application instance set in onCreate, the main screen's
 * MainProxy once it registers through setMainProxy, a PushManager and the lazily parsed settings.
 * Most getters dereference instance, so they work only after onCreate has run. The mode checks
 * instead fall back to false while no MainProxy is set, and child mode, read from the proxy's
 * preferences, decides isExtrasEnabled and isRestrictedMode.
 */
package com.ixtenix.talkingfriends;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.ixtenix.funnetworks.push.PushManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The application object. It holds the statics that the activities, dialogs and managers share.
 */
public class TalkingFriendsApplication extends Application {

	public static Object billingConfig;

	public static String defaultAssetsUrlPrefix = "addons/";

	/** Sound clip positions in the code are given in samples; the bundled sounds need no scaling. */
	public static int soundDivisor = 1;

	/** Debug mode tints touch zones, shows the on-screen log and lifts the dialog rate limit. */
	public static boolean debugMode;

	/**
	 * Set once in onCreate; the static getters below read it without a null check.
	 */
	private static TalkingFriendsApplication instance;

	private static MainProxy mainProxy;

	private static PushManager pushManager;

	private static JSONObject settings;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		pushManager = new PushManager(this);
	}

	public static Context getAppContext() {
		return instance;
	}

	public static String getAppName() {
		return instance.getString(instance.getApplicationInfo().labelRes);
	}

	public static String getDataPath() {
		return instance.getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * The main screen as a plain Activity; null until setMainProxy is called.
	 */
	public static Activity getMainActivity() {
		return mainProxy;
	}

	public static MainProxy getMainProxy() {
		return mainProxy;
	}

	static void setMainProxy(MainProxy proxy) {
		mainProxy = proxy;
	}

	public static PushManager getPushManager() {
		return pushManager;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static File getStorageDir() {
		// getExternalFilesDir returns null when external storage is not available, and the
		// internal files directory is used then.
		return instance.getExternalFilesDir(null) != null ? instance.getExternalFilesDir(null) : instance.getFilesDir();
	}

	public static boolean isChildMode() {
		// False while no proxy is set, so before the main screen registers isExtrasEnabled is true
		// and isRestrictedMode is false.
		return mainProxy != null && mainProxy.getPreferences().getBoolean("childMode", false);
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static boolean isExtrasEnabled() {
		return !isChildMode();
	}

	/** Features are unlocked only by the purchased full version. */
	public static boolean isFeatureUnlocked() {
		return mainProxy != null && mainProxy.isFullVersion();
	}

	public static boolean isRestrictedMode() {
		return isChildMode();
	}

	/** Creates an empty file of that name in the app's files directory when it is missing. */
	public static void prepareStorageFile(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		try {
			// createNewFile returns false and leaves the file as it is when it already exists;
			// only an I/O failure throws.
			file.createNewFile();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot create " + file, e);
		}
	}

	/** Re-reads the child mode and refreshes the main screen's HUD. */
	public static void refreshState() {
		if (mainProxy != null) {
			mainProxy.updateChildModeState();
		}
	}

	/**
	 * Reads a setting: a value stored in the "settings" prefs wins over assets/settings.json; null
	 * when neither has it.
	 */
	public static synchronized String getSetting(String key) {
		// settings.json is parsed on the first call only; synchronized keeps two threads from
		// parsing it at once, and because a failed parse leaves settings null, a missing or
		// malformed file throws again on every call.
		if (settings == null) {
			try (InputStream in = instance.getAssets().open("settings.json")) {
				settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read settings.json", e);
			}
		}
		// Example: prefs holding "updateUrl" = "a" while the JSON has "b" give "a"; with the prefs
		// key absent the result is "b"; absent in both, null.
		return instance.getSharedPreferences("settings", Context.MODE_PRIVATE).getString(key,
				settings.optString(key, null));
	}
}
