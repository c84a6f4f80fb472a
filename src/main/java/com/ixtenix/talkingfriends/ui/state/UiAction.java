package com.ixtenix.talkingfriends.ui.state;

/**
 * An action that a UiStateManager hands to its current state.
 */
public interface UiAction {
}
