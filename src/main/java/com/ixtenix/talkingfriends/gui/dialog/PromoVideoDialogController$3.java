package com.ixtenix.talkingfriends.gui.dialog;

import android.content.DialogInterface;

/**
 * The promo video dialog was cancelled.
 */
public class PromoVideoDialogController$3 implements DialogInterface.OnCancelListener {

	private final ConfirmDialogListener listener;

	public PromoVideoDialogController$3(PromoVideoDialogController controller, ConfirmDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		listener.onCancel();
	}
}
