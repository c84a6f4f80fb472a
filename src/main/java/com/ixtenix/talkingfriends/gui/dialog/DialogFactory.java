/*
 * Looks up a dialog's strings by name at run time and assembles an AlertDialog whose buttons and
 * cancel all report to one ConfirmDialogListener. A name without a title or message gives null
 * instead of a dialog.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.R;

/**
 * Builds the dialogs that are known by name. A name's texts are the string resources
 * dialog_NAME_title, dialog_NAME_message, dialog_NAME_positive and, for a second button,
 * dialog_NAME_negative.
 */
public class DialogFactory {

	public MainProxy mainProxy;

	public DialogFactory(MainProxy mainProxy) {
		this.mainProxy = mainProxy;
	}

	public Dialog createDialog(String name, ConfirmDialogListener listener) {
		// Cancelable by default.
		return createDialog(name, true, listener);
	}

	/** Returns null when the name has no title or message. */
	public Dialog createDialog(String name, boolean cancelable, ConfirmDialogListener listener) {
		int title = stringId(name, "title");
		int message = stringId(name, "message");
		if (title == 0 || message == 0) {
			return null;
		}
		int positive = stringId(name, "positive");
		AlertDialog.Builder builder = new AlertDialog.Builder(mainProxy).setTitle(title).setMessage(message)
				.setPositiveButton(positive != 0 ? positive : R.string.dialog_ok, listener)
				.setOnCancelListener(listener).setCancelable(cancelable);
		int negative = stringId(name, "negative");
		if (negative != 0) {
			builder.setNegativeButton(negative, listener);
		}
		return builder.create();
	}

	private int stringId(String name, String part) {
		// getIdentifier returns 0 for a missing name; for example, name "rate" with part "title"
		// looks up dialog_rate_title in the app's own package.
		return mainProxy.getResources().getIdentifier("dialog_" + name + "_" + part, "string", mainProxy.getPackageName());
	}
}
