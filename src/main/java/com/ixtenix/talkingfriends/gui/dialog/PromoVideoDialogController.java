package com.ixtenix.talkingfriends.gui.dialog;

import android.content.Context;

import com.ixtenix.talkingfriends.MainProxy;

/**
 * The promo video offer. The URL and text are in the "prefs" preferences under "promoVideoUrl"
 * and "promoVideoText"; a URL that was offered is marked in the "promoVideo" preferences. Its
 * listeners are the classes PromoVideoDialogController$1 to $4.
 */
public class PromoVideoDialogController {

	public MainProxy mainProxy;

	public PromoVideoDialogController(MainProxy mainProxy) {
		this.mainProxy = mainProxy;
	}

	String getVideoUrl() {
		return mainProxy.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("promoVideoUrl", null);
	}
}
