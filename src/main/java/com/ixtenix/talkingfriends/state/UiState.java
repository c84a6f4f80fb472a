/*
 * Base for screen states that track, through onEnter and onExit, whether they are active.
 */
package com.ixtenix.talkingfriends.state;

/**
 * A part of the screen that is entered and left; entered is true in between.
 */
public abstract class UiState {
    public boolean entered;

    public void onEnter() {
        entered = true;
    }

    public void onExit() {
        entered = false;
    }
}
