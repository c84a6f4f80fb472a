/*
 * Declares the lifecycle a listening scene must implement, with a shared started flag that other
 * threads may read.
 */
package com.ixtenix.talkingfriends.scene;

/**
 * A scene that is set up once with init() and then started and stopped; reset() starts its
 * current work over.
 */
public abstract class ListeningSceneBase {
	/**
	 * Volatile, so a change made by start() or stop() on one thread is seen by a thread polling
	 * it.
	 */
	public volatile boolean started;

	public abstract void init();

	public abstract void start();

	public abstract void stop();

	public abstract void reset();
}
