package com.ixtenix.talkingfriends.gui.dialog;

import android.view.View;

/**
 * Negative button of the promo video dialog.
 */
public class PromoVideoDialogController$2 implements View.OnClickListener {

	private final ConfirmDialogListener listener;

	public PromoVideoDialogController$2(PromoVideoDialogController controller, ConfirmDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		listener.onNegativeButton();
	}
}
