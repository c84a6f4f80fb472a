/*
 * Defines one mode of the talking character. Each state supplies its scene factories, reactions
 * and enter animation, and picks the next state for an action.
 */
package com.ixtenix.statemachine;

import com.ixtenix.engine.animation.AnimatingThread;
import com.ixtenix.talkingfriends.scene.ListeningSceneFactory;
import com.ixtenix.talkingfriends.scene.ReactionsBase;
import com.ixtenix.talkingfriends.scene.TalkingSceneFactory;

/**
 * A state of the StateManager. It is active between onEnter and onExit.
 */
public abstract class State {
    public boolean active;

    /**
     * Overrides should call super to keep active correct. StateManager passes null as the action,
     * and null as previous on the first start.
     */
    public void onEnter(Integer action, State previous) {
        active = true;
    }

    public void onExit(Integer action, State next) {
        active = false;
    }

    // Handles an action and returns the state to be in afterwards.
    public abstract State onAction(int action);

    public abstract void onEvent(int event);

    public abstract boolean isRoot();

    public abstract ListeningSceneFactory getListeningSceneFactory();

    public abstract TalkingSceneFactory getTalkingSceneFactory();

    public abstract ReactionsBase createReactions();

    public abstract AnimatingThread createEnterAnimation();
}
