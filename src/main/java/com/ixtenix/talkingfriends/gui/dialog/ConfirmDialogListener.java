/*
 * Turns the two Android dialog callbacks into three hooks that subclasses override.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

import com.ixtenix.talkingfriends.MainProxy;

/**
 * Hears the answer to a dialog shown by the dialog manager. Every answer (positive, negative or
 * cancel) hands the dialog id back to DialogManager.dismissDialog; subclasses add their own step
 * after calling super.
 */
public class ConfirmDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	/**
	 * Not final, so the target activity and dialog id can be changed after construction.
	 */
	public MainProxy activity;
	public int dialogId;

	public ConfirmDialogListener(MainProxy activity, int dialogId) {
		this.activity = activity;
		this.dialogId = dialogId;
	}

	public void onPositiveButton() {
		activity.dialogManager.dismissDialog(dialogId);
	}

	public void onNegativeButton() {
		activity.dialogManager.dismissDialog(dialogId);
	}

	public void onCancel() {
		activity.dialogManager.dismissDialog(dialogId);
	}

	/** Button clicks of an AlertDialog; the neutral button counts as cancel. */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any which code other than BUTTON_POSITIVE and BUTTON_NEGATIVE, list item positions
		// included, reaches onCancel.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			onPositiveButton();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			onNegativeButton();
		} else {
			onCancel();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A back press, or a touch outside when the dialog allows it, ends in the same onCancel
		// hook as the neutral button.
		onCancel();
	}
}
