/*
 * Wires one ConfirmDialogListener to yes, no and cancel; the listener's onClick tells the buttons
 * apart by their which code.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.R;

/**
 * Builds a yes/no question dialog.
 */
public final class ConfirmDialogBuilder {

	private ConfirmDialogBuilder() {
	}

	public static Dialog createDialog(MainProxy mainProxy, int title, int message, ConfirmDialogListener listener) {
		// The dialog is only created here; the caller shows it.
		return new AlertDialog.Builder(mainProxy).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.dialog_yes, listener).setNegativeButton(R.string.dialog_no, listener)
				.setOnCancelListener(listener).create();
	}
}
