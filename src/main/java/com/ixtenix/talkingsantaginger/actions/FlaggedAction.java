/*
 * Simple animation whose flagged field is true from onEnter until onExit, so it can be polled to
 * see whether the animation is currently running.
 */
package com.ixtenix.talkingsantaginger.actions;

import com.ixtenix.engine.animation.SimpleAnimation;

public class FlaggedAction extends SimpleAnimation {
    public boolean flagged;

    @Override
    public void onEnter() {
        super.onEnter();
        flagged = true;
    }

    @Override
    public void onExit() {
        super.onExit();
        flagged = false;
    }
}
