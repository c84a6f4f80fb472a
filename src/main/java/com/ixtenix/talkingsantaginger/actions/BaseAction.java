/*
 * Base for the app's animation actions. On enter it registers itself as MainState's active action,
 * and on exit it clears that registration. It gives every action a default priority of 1000 and
 * passes only the first trigger on to the superclass. It marks the action restartable once it
 * exits or is cancelled. All sound playback goes through play, so a new sound cancels and replaces
 * the current one, clipped to startFrame and endFrame when a subclass has set them.
 */
package com.ixtenix.talkingsantaginger.actions;

import com.ixtenix.common.AnimationAction;
import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.audio.Sound;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.state.MainState;

public abstract class BaseAction extends AnimationAction {

    /**
     * Looked up from the application and cast to Main when each action is constructed.
     */
    public Main main = (Main) TalkingFriendsApplication.getMainActivity();
    public boolean started;
    public boolean restartable;
    public int enterCount;
    protected boolean skipHook = false;
    /**
     * A value of -1 means no clipping; once startFrame is set, play copies both fields into every
     * sound it plays.
     */
    protected int startFrame = -1;
    protected int endFrame = -1;

    public BaseAction() {
        super();
        priority = 1000;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        MainState.setActiveAction(this);
    }

    public void markPending() {

    }

    // Only the first trigger is passed on; later ones are just counted
    @Override
    public void trigger() {
        synchronized (this) {
            // The check and the post-increment happen inside one lock, so two concurrent triggers
            // can't both pass; the first sees 0, and a second sees 1 and returns, leaving
            // enterCount at 2 for subclasses to read as a repeat.
            if (enterCount++ > 0) {
                return;
            }
        }
        super.trigger();
    }

    @Override
    public synchronized void onExit() {
        super.onExit();
        // Subclass recycle methods read this flag to decide whether to build a fresh instance or
        // keep using the running one.
        restartable = true;
        // skipHook leaves the active action in place.
        if (!skipHook) {
            MainState.clearActiveAction(this);
        }
    }

    @Override
    public synchronized void cancel() {
        super.cancel();
        restartable = true;
    }

    @Override
    public final void finish() {
        super.finish();
        releaseState();
    }

    @Override
    public final Sound playSound(String animation) {
        // Delegates to play so the clipping and replacement rules also apply to sounds looked up
        // by name.
        Sound entry = GameEngine.getInstance().soundBank.getSound(animation);
        play(entry);
        return entry;
    }

    // Stops the sound that was playing before and keeps the new one as current
    @Override
    public final void play(Sound entry) {
        if (startFrame != -1) {
        	entry.startPosition = startFrame;
        	entry.endPosition = endFrame;
        }
        // The sound is reset before it reaches the player, so a reused entry starts from its start
        // position.
        entry.reset();
        GameEngine.getInstance().soundPlayer.play(entry);
        if (this.currentSound != null) {
            this.currentSound.cancel();
            this.currentSound = null;
        }
        this.currentSound = entry;
    }

}
