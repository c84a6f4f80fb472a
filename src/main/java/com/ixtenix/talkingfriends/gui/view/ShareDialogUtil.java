/*
 * Decides whether a share may begin now, and passes a later confirmation event on to the caller's
 * callback.
 */
package com.ixtenix.talkingfriends.gui.view;

import com.facebook.Session;
import com.ixtenix.talkingfriends.MainProxy;

/**
 * Readiness of the Facebook share. Sharing may start at once when a Facebook session is active;
 * otherwise the caller waits, and a later -700 event (share confirmed) calls the callback.
 */
public final class ShareDialogUtil {

	/** Called when the user has confirmed the share. */
	public static class ShareDialogCallback {
		public void onConfirmed() {
		}
	}

	private ShareDialogUtil() {
	}

	/** Returns true when sharing may start now. */
	public static boolean prepareSharing(MainProxy mainProxy, ShareDialogCallback callback) {
		// The answer depends only on whether the Facebook SDK holds a non-null active session.
		return Session.getActiveSession() != null;
	}

	public static void onEvent(int eventId, Object data, ShareDialogCallback callback) {
		// Every other event id is ignored, so one call invokes the callback at most once.
		if (eventId == -700) {
			callback.onConfirmed();
		}
	}
}
