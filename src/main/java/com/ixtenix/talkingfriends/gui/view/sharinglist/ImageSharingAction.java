/*
 * UiAction values that the image sharing states fire; each BUTTON_ value selects the share path in
 * ImageSharingStartState.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import com.ixtenix.talkingfriends.ui.state.UiAction;

/**
 * Actions of the image sharing list: start, back and close, and one per kind of button.
 */
public enum ImageSharingAction implements UiAction {
	START,
	BACK,
	CLOSE,
	BUTTON_DEFAULT,
	BUTTON_HARDCODED_GALLERY,
	BUTTON_HARDCODED_MMS,
	BUTTON_HARDCODED_FACEBOOK
}
