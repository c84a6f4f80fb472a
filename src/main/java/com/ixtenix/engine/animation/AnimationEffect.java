/*
 * Base for work tied to a frame; the main activity is taken when the effect is created, and
 * onStart does nothing unless a subclass overrides it.
 */
package com.ixtenix.engine.animation;

import android.app.Activity;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;

/**
 * Work a frame starts when it shows. onStart runs on the animation's thread, which it may hold.
 */
public abstract class AnimationEffect {
    public Activity activity = TalkingFriendsApplication.getMainActivity();

    public void onStart() {
    }
}
