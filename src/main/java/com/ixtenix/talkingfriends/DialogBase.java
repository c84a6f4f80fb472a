/*
 * Default no-op member of MainProxy's active-dialog set. Subclasses override only the hooks they
 * need; every flag and onBackPressed answers no by default.
 */
package com.ixtenix.talkingfriends;

/**
 * Something shown over the app that takes part in the app's pause and resume. The main proxy
 * passes pause and resume on to the ones registered with addActiveDialog.
 */
public class DialogBase {

	public boolean isPausable() {
		return false;
	}

	public boolean isResumable() {
		return false;
	}

	/** Returns true when the back key was used up here. */
	public boolean onBackPressed() {
		return false;
	}

	/** Nothing to do here; subclasses pause what they need. */
	public void onPauseEvent() {
	}

	/** Nothing to undo here; subclasses resume what they paused. */
	public void onResumeEvent() {
	}
}
