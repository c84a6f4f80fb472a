/*
 * Builds an information-only dialog from the shared alert view. The negative button is removed and
 * the positive button is relabelled OK; pressing it closes the dialog through the view.
 */
package com.ixtenix.funnetworks.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.ixtenix.talkingfriends.R;

/**
 * Shows a message with an OK button that closes it.
 */
public class MessageDialog extends BaseDialog {

	public MessageDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		O7AlertDialogView view = new O7AlertDialogView(context);
		view.setMessage(message);
		view.negativeButton.setVisibility(View.GONE);
		view.positiveButton.setText(R.string.dialog_ok);
		view.dialog = this;
		setContentView(view);
	}
}
