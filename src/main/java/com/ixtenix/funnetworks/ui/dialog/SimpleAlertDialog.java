/*
 * A titleless dialog whose alert view is built at once but attached only in initialize.
 */
package com.ixtenix.funnetworks.ui.dialog;

import android.content.Context;
import android.view.Window;

/**
 * A dialog around an O7AlertDialogView. Set the view's message and listeners, then call
 * initialize.
 */
public class SimpleAlertDialog extends BaseDialog {

	private final O7AlertDialogView alertView;

	public SimpleAlertDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertView = new O7AlertDialogView(context);
	}

	public O7AlertDialogView getAlertView() {
		return alertView;
	}

	public void initialize() {
		// Until initialize runs, the dialog has no content and the buttons have no dialog to
		// dismiss.
		alertView.dialog = this;
		setContentView(alertView);
	}
}
