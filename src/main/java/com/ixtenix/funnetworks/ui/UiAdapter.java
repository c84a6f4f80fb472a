/*
 * Base for UI panels with an open/closed flag. open and close call onShow or onHide only when the
 * state actually changes, and back presses reach the subclass only while open.
 */
package com.ixtenix.funnetworks.ui;

import org.springframework.util.Assert;

/**
 * A piece of UI that is opened and closed: open shows it once it has its content, close hides it,
 * and the back key goes to handleBack while it is open.
 */
public abstract class UiAdapter {

	public boolean opened;

	public UiAdapter() {
	}

	protected abstract boolean hasRequiredContent();

	/** Returns true when the back key was used. */
	protected abstract boolean handleBack();

	public abstract void onShow();

	public abstract void onHide();

	public void open() {
		// The content check runs before the opened test. Opening an already open adapter without
		// content therefore still throws IllegalStateException.
		Assert.state(hasRequiredContent(), "Content missing, cannot open " + getClass().getSimpleName());
		if (!opened) {
			opened = true;
			onShow();
		}
	}

	public void close() {
		if (opened) {
			opened = false;
			onHide();
		}
	}

	/** Hands the back key to handleBack while open; false when closed. */
	public boolean handleBackKey() {
		return opened && handleBack();
	}
}
