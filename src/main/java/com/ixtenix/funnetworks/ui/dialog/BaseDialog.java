/*
 * Base class for the app's dialogs. The overrides replace the platform's single dismiss listener
 * with a list and apply the cancelable field on every show.
 */
package com.ixtenix.funnetworks.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog with several dismiss listeners. They are called in the order they were added, right
 * when a showing dialog is dismissed, before dismiss returns. cancelable is applied when the
 * dialog is shown; pausesApp tells the dialog manager to soft pause the app while it is open.
 */
public class BaseDialog extends Dialog {

	public boolean cancelable = true;
	public boolean pausesApp;

	private final List<DialogInterface.OnDismissListener> dismissListeners = new ArrayList<DialogInterface.OnDismissListener>();

	public BaseDialog(Context context) {
		super(context);
	}

	public void addOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListeners.add(listener);
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		// Overridden so a later call adds a listener instead of replacing the earlier one.
		addOnDismissListener(listener);
	}

	@Override
	public void show() {
		setCancelable(cancelable);
		super.show();
	}

	@Override
	public void dismiss() {
		// isShowing is read before super.dismiss hides the window. Dismissing a hidden or
		// never-shown dialog therefore calls no listener.
		boolean wasShowing = isShowing();
		super.dismiss();
		if (wasShowing) {
			// Iterates a copy, so a listener may add another listener without a
			// ConcurrentModificationException. A listener added this way runs only on a later
			// dismiss.
			for (DialogInterface.OnDismissListener listener : new ArrayList<DialogInterface.OnDismissListener>(dismissListeners)) {
				listener.onDismiss(this);
			}
		}
	}
}
