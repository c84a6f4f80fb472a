/*
 * Reads the promo video URL from preferences and supplies the listeners for a dialog whose buttons
 * are custom views. Each listener forwards to a ConfirmDialogListener, so every answer dismisses
 * the dialog through the dialog manager; the watch button then also opens the URL, and
 * ShowListener marks it when the dialog appears.
 */
package com.ixtenix.talkingfriends.gui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixtenix.talkingfriends.MainProxy;

/**
 * The promo video offer. The URL and text are in the "prefs" preferences under "promoVideoUrl"
 * and "promoVideoText"; a URL that was offered is marked in the "promoVideo" preferences. Its
 * listeners are the nested classes below.
 */
public class PromoVideoDialogController {

	public MainProxy mainProxy;

	public PromoVideoDialogController(MainProxy mainProxy) {
		this.mainProxy = mainProxy;
	}

	/**
	 * Read fresh on each call, so the URL opened or marked is whatever is stored at that moment;
	 * null when nothing is stored.
	 */
	String getVideoUrl() {
		return mainProxy.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("promoVideoUrl", null);
	}

	/**
	 * Positive button of the promo video dialog: answers yes and opens the video.
	 */
	public static class WatchButtonListener implements View.OnClickListener {

		private final PromoVideoDialogController controller;
		private final ConfirmDialogListener listener;

		public WatchButtonListener(PromoVideoDialogController controller, ConfirmDialogListener listener) {
			this.controller = controller;
			this.listener = listener;
		}

		@Override
		public void onClick(View view) {
			// The dialog is dismissed before the viewer starts; the intent needs a stored URL to
			// parse.
			listener.onPositiveButton();
			controller.mainProxy.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(controller.getVideoUrl())));
		}
	}

	/**
	 * Negative button of the promo video dialog.
	 */
	public static class DeclineButtonListener implements View.OnClickListener {

		private final ConfirmDialogListener listener;

		public DeclineButtonListener(ConfirmDialogListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View view) {
			listener.onNegativeButton();
		}
	}

	/**
	 * The promo video dialog was cancelled.
	 */
	public static class CancelListener implements DialogInterface.OnCancelListener {

		private final ConfirmDialogListener listener;

		public CancelListener(ConfirmDialogListener listener) {
			this.listener = listener;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Forwards to the hook, so cancelling dismisses through the dialog manager just as the
			// buttons do.
			listener.onCancel();
		}
	}

	/**
	 * The promo video dialog is on screen: its URL counts as offered.
	 */
	public static class ShowListener implements DialogInterface.OnShowListener {

		private final PromoVideoDialogController controller;

		public ShowListener(PromoVideoDialogController controller) {
			this.controller = controller;
		}

		@Override
		public void onShow(DialogInterface dialog) {
			// The URL itself is the key; commit writes synchronously before onShow returns.
			controller.mainProxy.getSharedPreferences("promoVideo", Context.MODE_PRIVATE).edit()
					.putBoolean(controller.getVideoUrl(), true).commit();
		}
	}
}
