/*
 * Builds the yes/no dialog for push notifications. Its buttons update the push manager and the
 * main preferences, and then every click is passed on to the caller's listener.
 */
package com.ixtenix.funnetworks.push;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.R;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.gui.dialog.MultiButtonDialogListener;

/**
 * Asks whether the user wants push notifications. A yes or no is handed to the push manager and
 * marks the question as asked ("askedNotifications" in the main preferences); a cancel or "later"
 * leaves it to be asked again.
 */
public class PushHandler {

	private final MainProxy mainProxy;

	public PushHandler(MainProxy mainProxy) {
		this.mainProxy = mainProxy;
	}

	/** The question, or null when it was answered before. */
	public Dialog createPushDialog(MultiButtonDialogListener listener) {
		return createPushDialog(false, listener, false);
	}

	/**
	 * askAgain: asked even when answered before. withLater: a third button, "later", that answers
	 * as cancel.
	 */
	public Dialog createPushDialog(boolean askAgain, final MultiButtonDialogListener listener, boolean withLater) {
		// Only the key's presence is checked, not the stored value. A user who answered no is
		// therefore also skipped unless askAgain is set.
		if (!askAgain && mainProxy.getPreferences().contains("askedNotifications")) {
			return null;
		}
		DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The neutral "later" button reaches here too but records nothing. The flag stays
				// absent, so the one-argument overload builds the dialog again next time.
				if (which == DialogInterface.BUTTON_POSITIVE || which == DialogInterface.BUTTON_NEGATIVE) {
					boolean yes = which == DialogInterface.BUTTON_POSITIVE;
					TalkingFriendsApplication.getPushManager().setSubscribed(yes);
					mainProxy.getPreferences().edit().putBoolean("askedNotifications", yes).commit();
				}
				// The caller's listener runs after the subscription and flag are saved, so it can
				// read the new state. A back-key cancel reaches the same listener through its
				// cancel callback instead.
				listener.onClick(dialog, which);
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mainProxy).setTitle(R.string.push_dialog_title)
				.setMessage(R.string.push_dialog_message).setPositiveButton(R.string.dialog_yes, buttons)
				.setNegativeButton(R.string.dialog_no, buttons).setOnCancelListener(listener);
		if (withLater) {
			builder.setNeutralButton(R.string.dialog_later, buttons);
		}
		return builder.create();
	}
}
