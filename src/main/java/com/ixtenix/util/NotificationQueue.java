/*
 * Shows popups one at a time. show() queues an enabled popup, and showNext() hands queued popups
 * to the attached activity until one is accepted. The listener that showNext() installs calls
 * done(), which frees the slot and shows the next popup. The lock on this guards activity, current
 * and queue, while hide() is always called after the lock is let go.
 */
package com.ixtenix.util;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Shows notification popups one at a time over the attached activity. Popups that arrive while
 * none is attached, or while another one shows, wait their turn; popups that are not enabled are
 * dropped. Detaching takes the showing popup away.
 */
public class NotificationQueue {

	private final LinkedList<NotificationPopup> queue = new LinkedList<NotificationPopup>();
	private Activity activity;
	private NotificationPopup current;

	/** A popup still showing over another activity is taken away. */
	public void attach(Activity activity) {
		NotificationPopup stale = null;
		synchronized (this) {
			this.activity = activity;
			// Only a popup bound to another activity is stale; attaching the same activity again
			// keeps it showing.
			if (current != null && current.activity != activity) {
				stale = current;
				current = null;
			}
			showNext();
		}
		if (stale != null) {
			stale.hide(false, 0);
		}
	}

	public void detach() {
		NotificationPopup popup;
		synchronized (this) {
			activity = null;
			popup = current;
			current = null;
		}
		if (popup != null) {
			popup.hide(false, 0);
		}
	}

	public synchronized void show(NotificationPopup popup) {
		if (popup.enabled) {
			queue.add(popup);
			showNext();
		}
	}

	private void showNext() {
		// This loops because popup.show() may refuse. A refused popup is already removed, so it is
		// dropped and the next one is tried, and one call can discard several.
		while (activity != null && current == null && !queue.isEmpty()) {
			final NotificationPopup popup = queue.removeFirst();
			popup.activity = activity;
			// Each listener captures its own popup, so done() can tell a late callback from an
			// older popup apart from the one now current.
			popup.listener = new PopupListener() {
				@Override
				public void onTapped() {
					done(popup);
				}

				@Override
				public void onExpired() {
					done(popup);
				}
			};
			if (popup.show()) {
				current = popup;
			}
		}
	}

	private synchronized void done(NotificationPopup popup) {
		// Callbacks from a popup that is no longer current, because it was replaced or detached,
		// change nothing.
		if (current == popup) {
			current = null;
			showNext();
		}
	}
}
