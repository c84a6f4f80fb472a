/*
 * Links a DialogHost's paused state to the main proxy's soft pause and its active-dialog list.
 * System pause and resume events pass ui false, so only the sound side changes. A back press
 * resumes both the UI and the sound.
 */
package com.ixtenix.talkingfriends;

import com.ixtenix.funnetworks.ui.DialogHost;

public final class PausableDialogListener extends DialogBase {

	private DialogHost dialogHost;

	public PausableDialogListener(DialogHost dialog) {
		dialogHost = dialog;
	}

	@Override
	public boolean isPausable() {
		return true;
	}

	@Override
	public boolean isResumable() {
		return true;
	}

	@Override
	public boolean onBackPressed() {
		super.onBackPressed();
		resumeDialog(true, true);

		return false;
	}

	@Override
	public void onPauseEvent() {
		pauseDialog(false, true);
	}

	public void pauseDialog(boolean ui, boolean sound) {
		super.onPauseEvent();

		if (ui) {
			// An already paused host returns here, so it does not soft-pause again or register
			// twice.
			if (dialogHost.paused) {
				return;
			}

			dialogHost.pause();
		}

		if (sound) {
			TalkingFriendsApplication.getMainProxy().softPause();
		}

		TalkingFriendsApplication.getMainProxy().addActiveDialog(this);
	}

	@Override
	public void onResumeEvent() {
		resumeDialog(false, true);
	}

	public void resumeDialog(boolean ui, boolean sound) {
		super.onResumeEvent();

		if (ui) {
			// A host that is not paused returns before softResume and before it is removed from
			// the list.
			if (!dialogHost.paused) {
				return;
			}

			dialogHost.resume();
		}

		if (sound) {
			TalkingFriendsApplication.getMainProxy().softResume();
		}

		TalkingFriendsApplication.getMainProxy().removeActiveDialog(this);
	}

}
