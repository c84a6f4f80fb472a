/*
 * Thread that carries the attempt count, starting interval and stop flag for newsletter polling.
 * finish only sets the flag, and run checks it between attempts.
 */
package com.ixtenix.talkingfriends.vca;

class PollingThread extends Thread {

    protected int attempts = 10;
    protected int intervalMs = 1000;
    protected boolean finished = false;

    public PollingThread() {
        super("PollingForNewsletterSubscription");
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final void finish() {
        this.finished = true;
    }
}
