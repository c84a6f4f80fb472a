/*
 * One callback for every event id it is registered for; the event argument tells them apart.
 */
package com.ixtenix.talkingfriends.event;

/**
 * Receives the events of an EventDispatcher for the ids it was added for.
 */
public interface EventListener {

    void onEvent(int event, Object data);
}
