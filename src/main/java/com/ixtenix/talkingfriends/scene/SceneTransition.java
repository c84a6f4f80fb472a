/*
 * Runs a one-shot, non-interruptible frame animation and, once it ends, switches the state machine
 * and runs the engine's queued task. The constructor loads the images and frames up front.
 * onFinish is the only place the state change happens, so the target state is never entered before
 * the last frame. The shared GameEngine.pendingTask is read and cleared there, which makes each
 * queued task run exactly once, on whichever transition finishes first.
 */
package com.ixtenix.talkingfriends.scene;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.animation.AnimatingThread;
import com.ixtenix.statemachine.State;
import com.ixtenix.statemachine.StateManager;

/**
 * Plays a transition from assets/<name>/ to its end, then on the main thread enters the target
 * state (if given and not current) and runs the engine's pending task once.
 */
public final class SceneTransition extends AnimatingThread {
    private final StateManager manager;
    private final State target;

    /**
     * Null target means the transition only plays and then runs the pending task.
     */
    public SceneTransition(StateManager manager, State target, String name, int priority) {
        this.manager = manager;
        this.target = target;
        this.priority = priority;
        interruptible = false;
        addImages(name);
        // Integer.MAX_VALUE as the end frame takes every frame the images provide.
        addFrames(0, Integer.MAX_VALUE);
    }

    @Override
    public void onFinish() {
        post(new Runnable() {
            @Override
            public void run() {
                // The check against the current state keeps an already active state from being
                // started again and re-entered.
                if (target != null && manager.getCurrentState() != target) {
                    manager.start(target);
                }
                GameEngine engine = GameEngine.getInstance();
                // The field is cleared before the task runs, so a task that queues a new
                // pendingTask keeps it for the next transition instead of losing it.
                Runnable task = engine.pendingTask;
                engine.pendingTask = null;
                if (task != null) {
                    task.run();
                }
            }
        });
    }
}
