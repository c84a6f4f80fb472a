/*
 * Base for UI states that know the state before and after them. UiStateManager calls exit on the
 * old state and enter on the new one, then handle, and rejectAction is for actions a state cannot
 * take.
 */
package com.ixtenix.talkingfriends.ui.state;

public abstract class StateBase {

    public StateBase previous;
    protected StateBase next;
    public boolean attached = false;

    public void enter(StateBase prev) {
        this.previous = prev;
        this.attached = true;
    }

    public void exit(StateBase next) {
        this.next = next;
        this.attached = false;
    }

    public abstract void handle(UiAction action, Object data, StateBase prev);

    /**
     * Always throws IllegalStateException naming the action, this state, the caller state and the
     * previous state; a null action is printed as null.
     */
    public final void rejectAction(UiAction action, StateBase prev) throws IllegalStateException {
        String throwMessage;
        if (action != null) {
            throwMessage = "Unknown action = " + action.getClass().getSimpleName() + action + ", state = " + this + ", callerState = " + prev + ", previous state = " + this.previous;
        } else {
            throwMessage = "Unknown action = " + action + ", state = " + this + ", callerState = " + prev + ", previous state = " + this.previous;
        }
        throw new IllegalStateException(throwMessage);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
