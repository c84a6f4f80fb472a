/*
 * UiAction values that the age gate dialog passes to its action listener.
 */
package com.ixtenix.talkingfriends.gui.view.agegate;

import com.ixtenix.talkingfriends.ui.state.UiAction;

/**
 * Buttons of the age gate's under-age view: save to the gallery anyway, or go back to the start.
 */
public enum AgeGateAction implements UiAction {
	START,
	BUTTON_GALLERY
}
