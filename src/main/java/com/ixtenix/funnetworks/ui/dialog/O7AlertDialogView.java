/*
 * Lays out a plain alert in code: a centred message above a right-aligned row holding a "no" and a
 * "yes" button. The owning dialog sets the dialog field so a button press can dismiss it. Callers
 * set the message and optional per-button listeners.
 */
package com.ixtenix.funnetworks.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.talkingfriends.R;

/**
 * Content of an alert dialog: a message above a negative and a positive button. A button runs its
 * listener and then closes the dialog.
 */
public class O7AlertDialogView extends LinearLayout {

	public final TextView messageView;
	public final Button negativeButton;
	public final Button positiveButton;

	/**
	 * Package-private and set by the dialog classes in this package. While it is null, the buttons
	 * still run their listeners but close nothing.
	 */
	Dialog dialog;

	private View.OnClickListener positiveListener;
	private View.OnClickListener negativeListener;

	public O7AlertDialogView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int padding = getResources().getDimensionPixelSize(R.dimen.dialog_padding);
		setPadding(padding, padding, padding, padding);

		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		addView(messageView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		negativeButton = new Button(context);
		negativeButton.setText(R.string.dialog_no);
		buttons.addView(negativeButton);
		positiveButton = new Button(context);
		positiveButton.setText(R.string.dialog_yes);
		buttons.addView(positiveButton);
		addView(buttons);

		// Each click reads the listener field at press time, so a listener set after construction
		// still takes effect.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onButton(negativeListener, view);
			}
		});
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onButton(positiveListener, view);
			}
		});
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setOnPositiveButtonListener(View.OnClickListener listener) {
		positiveListener = listener;
	}

	public void setOnNegativeButtonListener(View.OnClickListener listener) {
		negativeListener = listener;
	}

	private void onButton(View.OnClickListener listener, View view) {
		// The listener runs first, so it sees the dialog still shown. Without a listener, the
		// button only closes the dialog.
		if (listener != null) {
			listener.onClick(view);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
