/*
 * Lazily creates one process-wide HandlerThread and exposes its Handler. Jobs posted from any
 * thread run one at a time on that thread, never on the main thread.
 */
package com.ixtenix.funnetworks.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for small jobs that should not run on the main thread, in the order they
 * are posted.
 */
public class Scheduler {

    private static Scheduler instance;

    public final Handler handler;

    private Scheduler() {
        // Nothing here quits the thread, so once created it stays alive for later posts.
        final HandlerThread thread = new HandlerThread("Scheduler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized Scheduler getInstance() {
        if (instance == null) {
            instance = new Scheduler();
        }
        return instance;
    }

    public void post(final Runnable runnable) {
        handler.post(runnable);
    }
}
