/*
 * Builds the no-connection dialog from the billing error title and message strings with
 * DialogBuilder's single OK button, and returns it unshown.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.app.Dialog;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.R;

/**
 * The "no connection" message.
 */
public final class ConnectionErrorDialog {

	private ConnectionErrorDialog() {
	}

	public static Dialog create(MainProxy mainProxy, DialogActionCallback callback) {
		return DialogBuilder.createDialog(mainProxy, R.string.billing_error_title2, R.string.billing_error_msg3, callback);
	}
}
