package com.ixtenix.talkingfriends.gui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Positive button of the promo video dialog: answers yes and opens the video.
 */
public class PromoVideoDialogController$1 implements View.OnClickListener {

	private final PromoVideoDialogController controller;
	private final ConfirmDialogListener listener;

	public PromoVideoDialogController$1(PromoVideoDialogController controller, ConfirmDialogListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		listener.onPositiveButton();
		controller.mainProxy.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(controller.getVideoUrl())));
	}
}
