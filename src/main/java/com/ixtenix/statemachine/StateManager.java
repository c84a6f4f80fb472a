/*
 * Runs the state machine. start calls exit before enter, an action may move to the state the
 * current one returns, and events never change state.
 */
package com.ixtenix.statemachine;

import com.ixtenix.util.OnScreenLog;

/**
 * Keeps the current state and hands it the actions and events.
 */
public final class StateManager {
    private State current;

    // Leaves the current state, if any, and enters the given one.
    public void start(State state) {
        State previous = current;
        if (previous != null) {
            previous.onExit(null, state);
        }
        current = state;
        state.onEnter(null, previous);
    }

    public State getCurrentState() {
        return current;
    }

    public void fireAction(int action) {
        // start must have run first. A null or identical return keeps the current state without
        // calling exit or enter.
        State next = current.onAction(action);
        OnScreenLog.log("action " + action);
        if (next != null && next != current) {
            start(next);
        }
    }

    public void onAction(int action) {
        fireAction(action);
    }

    public void fireEvent(int event) {
        current.onEvent(event);
    }
}
