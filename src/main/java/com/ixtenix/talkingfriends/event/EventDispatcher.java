/*
 * Keeps an ordered list of listeners per event id; adding, removing and taking a snapshot share
 * one lock, while listener calls run outside it. postEvent wraps fireEvent in a Runnable on a
 * main-looper Handler, so the listeners it reaches are those registered when the Runnable runs,
 * not when it was posted.
 */
package com.ixtenix.talkingfriends.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands events to the listeners added for their id. fireEvent delivers on the calling thread at
 * once; postEvent delivers later on the main thread.
 */
public class EventDispatcher {

    private final Map<Integer, List<EventListener>> listeners = new HashMap<Integer, List<EventListener>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void addListener(final int event, final EventListener listener) {
        List<EventListener> list = listeners.get(event);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(event, list);
        }
        // A listener already in the list (by equals) is not added twice, so it gets each event
        // once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(final int event, final EventListener listener) {
        final List<EventListener> list = listeners.get(event);
        if (list != null) {
            // Emptied lists stay in the map; fireEvent then copies an empty list and calls no one.
            list.remove(listener);
        }
    }

    /**
     * Delivers to the listeners registered now, in the order they were added. A listener may add
     * or remove listeners while it runs.
     */
    public void fireEvent(final int event, final Object data) {
        final List<EventListener> copy;
        synchronized (this) {
            final List<EventListener> list = listeners.get(event);
            if (list == null) {
                return;
            }
            // Calling listeners on this copy, outside the lock, lets them change registrations
            // without a ConcurrentModificationException; a listener removed mid-dispatch still
            // gets this event.
            copy = new ArrayList<EventListener>(list);
        }
        for (final EventListener listener : copy) {
            listener.onEvent(event, data);
        }
    }

    public void postEvent(final int event, final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                fireEvent(event, data);
            }
        });
    }
}
