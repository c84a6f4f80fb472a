/*
 * Wraps one dialog so it can be hidden and shown again without being dismissed. paused records
 * which of the two was called last.
 */
package com.ixtenix.funnetworks.ui;

import android.app.Dialog;

/**
 * Holds a dialog that can be put aside and brought back: pause hides its window, resume shows
 * it again.
 */
public class DialogHost {

	public boolean paused;

	private final Dialog dialog;

	public DialogHost(Dialog dialog) {
		this.dialog = dialog;
	}

	public void pause() {
		paused = true;
		dialog.hide();
	}

	public void resume() {
		paused = false;
		dialog.show();
	}
}
