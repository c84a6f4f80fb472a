package com.ixtenix.talkingfriends.gui.dialog;

import com.ixtenix.talkingfriends.MainProxy;

/**
 * Listener of the push dialogs, which may have a third button; that one answers as cancel.
 */
public class MultiButtonDialogListener extends ConfirmDialogListener {

	public MultiButtonDialogListener(MainProxy activity, int dialogId) {
		super(activity, dialogId);
	}
}
