/*
 * Answers three yes/no questions about the device: whether an active network is connected, whether
 * the user's restrictions forbid changing accounts, and whether the build or the file system shows
 * signs of root. The two checks that use system services return false when the service is missing
 * instead of failing.
 */
package com.ixtenix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;

import java.io.File;

/**
 * Small checks of the device and the network.
 */
public final class AppUtils {
	private AppUtils() {
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, so that case and a null
		// manager both end as false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True in a restricted user profile, where accounts cannot be changed.
	 */
	public static boolean isRestricted(Context context) {
		UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
		Bundle restrictions = um == null ? null : um.getUserRestrictions();
		return restrictions != null && restrictions.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
	}

	public static boolean isRooted() {
		// A build signed with test keys counts as rooted before any file is checked.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		// Any one of these su paths existing is enough, and the first one found returns at once.
		for (String path : new String[] { "/system/bin/su", "/system/xbin/su", "/sbin/su" }) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
