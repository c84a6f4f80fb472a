package com.ixtenix.talkingfriends.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The promo video dialog is on screen: its URL counts as offered.
 */
public class PromoVideoDialogController$4 implements DialogInterface.OnShowListener {

	private final PromoVideoDialogController controller;

	public PromoVideoDialogController$4(PromoVideoDialogController controller) {
		this.controller = controller;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		controller.mainProxy.getSharedPreferences("promoVideo", Context.MODE_PRIVATE).edit()
				.putBoolean(controller.getVideoUrl(), true).commit();
	}
}
