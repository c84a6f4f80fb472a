/*
 * Builds, without showing it, a dialog with only an OK button.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.R;

/**
 * Builds a message dialog with one OK button.
 */
public final class DialogBuilder {

	private DialogBuilder() {
	}

	public static Dialog createDialog(MainProxy mainProxy, int title, int message, DialogActionCallback callback) {
		// With no negative button, the callback's onNegativeButton is never reached from this
		// dialog; OK and cancel both end in dismissing its dialog id.
		return new AlertDialog.Builder(mainProxy).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.dialog_ok, callback).setOnCancelListener(callback).create();
	}
}
