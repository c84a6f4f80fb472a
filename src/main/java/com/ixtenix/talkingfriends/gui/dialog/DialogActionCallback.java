/*
 * Adds no behavior to ConfirmDialogListener; it is the type that DialogBuilder and
 * ConnectionErrorDialog accept.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import com.ixtenix.talkingfriends.MainProxy;

/**
 * Listener of a dialog with a single OK button: OK answers positive, back answers cancel.
 */
public class DialogActionCallback extends ConfirmDialogListener {

	public DialogActionCallback(MainProxy activity, int dialogId) {
		super(activity, dialogId);
	}
}
