// Stand-in for the ad network's timer (com.ixtenix.ads.AdTimer): records what it was asked to show.
package com.ixtenix.ads;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdTimer {
    // Least time in ms between two triggers the callers allow.
    public static long minInterval = 60000;
    public static int defaultTrigger = 110;

    private static final AdTimer instance = new AdTimer();

    public long lastTriggerTime;
    public final List<String> requests = new ArrayList<String>();

    public static AdTimer getInstance() {
        return instance;
    }

    public synchronized void fire(Integer... ids) {
        requests.add("fire " + Arrays.toString(ids));
    }

    public synchronized void trigger(int id) {
        lastTriggerTime = System.currentTimeMillis();
        requests.add("trigger " + id);
    }

    public synchronized void schedule(Integer id, Integer delay) {
        requests.add("schedule " + id + " " + delay);
    }
}
