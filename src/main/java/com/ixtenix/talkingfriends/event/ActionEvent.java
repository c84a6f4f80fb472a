/*
 * Immutable carrier for a single int action id; listeners cast the event data to this type to read
 * it.
 */
package com.ixtenix.talkingfriends.event;

/**
 * Payload of event -9: the id of the action the user chose.
 */
public class ActionEvent {

    public final int actionId;

    public ActionEvent(final int actionId) {
        this.actionId = actionId;
    }

    @Override
    public String toString() {
        return "ActionEvent [actionId=" + actionId + "]";
    }
}
