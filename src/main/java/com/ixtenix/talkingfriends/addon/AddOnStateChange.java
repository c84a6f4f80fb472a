/*
 * Records an add-on together with the state it left.
 */
package com.ixtenix.talkingfriends.addon;

/**
 * One add-on's move from oldState to the state it has now; sent in lists with event -302.
 */
public class AddOnStateChange {

    public final AddOn addOn;
    public final AddOn.State oldState;

    public AddOnStateChange(final AddOn addOn, final AddOn.State oldState) {
        this.addOn = addOn;
        this.oldState = oldState;
    }

    @Override
    public String toString() {
        // The state is read from the add-on when toString runs, so it shows the current state,
        // which may have moved on since the change was recorded.
        return "AddOnStateChange [addOn=" + addOn.getId() + ", oldState=" + oldState + ", state=" + addOn.getState() + "]";
    }
}
