/*
 * Routes UI actions to the current state on the main thread. It switches state first when the
 * action is fired in a different state, and it keeps the last ten actions.
 */
package com.ixtenix.talkingfriends.ui.state;

import com.ixtenix.funnetworks.util.NetworkUtil;

import java.util.LinkedList;
import java.util.List;

import org.springframework.util.Assert;

public final class UiStateManager {

    private boolean changing = false;
    private List<UiAction> actions = new FIFOLimitedQueue<>(10);
    public StateBase state;


    private class FIFOLimitedQueue<E> extends LinkedList<E> {

        private int limit = 10;

        public FIFOLimitedQueue(int limit) {
        }

        @Override
        public boolean add(E o) {
            // Drops the oldest entries so the list never holds more than limit entries.
            while (size() + 1 > limit) {
                removeFirst();
            }
            return super.add(o);
        }
    }

    public final void fire(UiAction action) {
        fireInState(state, action, null);
    }

    public final void fire(UiAction action, Object data) {
        fireInState(state, action, data);
    }

    public final void fireInState(StateBase firingState, final UiAction action, final Object data) {
        NetworkUtil.checkMainThread();

        actions.add(action);

        if (state != null) {
            Assert.state(!changing, "Firing action " + action + " while state [" + state.getClass().getSimpleName() + "] is changing");
        } else {
            Assert.state(!changing, "Firing action " + action + " while state is changing");
        }

        changing = true;
        StateBase oldUiState = state;

        // Firing in the current state skips the switch. Otherwise the old state exits knowing its
        // successor and the new one enters knowing its predecessor, and either may be null.
        if (firingState != state) {
            if (state != null) {
                state.exit(firingState);
            }

            state = firingState;

            if (state != null) {
                state.enter(oldUiState);
            }
        }
        // The flag is set only while exit and enter run, so firing from inside them fails the
        // assertion; handle runs after it is cleared and may fire again.
        changing = false;

        if (state != null) {
            state.handle(action, data, oldUiState);
        }
    }
}
