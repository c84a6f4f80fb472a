/*
 * Wraps the parental gate view in a titleless BaseDialog and links the view back to it. OK pressed
 * without a listener then dismisses this dialog.
 */
package com.ixtenix.funnetworks.ui.dialog;

import android.content.Context;
import android.view.Window;

/**
 * Dialog around the parental gate question.
 */
public class ParentalGateDialog extends BaseDialog {

	public O7ParentalGateDialogView view;

	public ParentalGateDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = new O7ParentalGateDialogView(context);
		view.dialog = this;
		setContentView(view);
	}
}
