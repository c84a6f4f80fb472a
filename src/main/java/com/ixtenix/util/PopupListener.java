/*
 * Callbacks through which a popup tells its owner that it has gone.
 */
package com.ixtenix.util;

/**
 * Hears how a notification popup went away: tapped (or timed out), or expired.
 */
public interface PopupListener {
	void onTapped();

	void onExpired();
}
