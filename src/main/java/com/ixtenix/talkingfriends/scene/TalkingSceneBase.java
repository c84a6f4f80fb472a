/*
 * Declares a talking scene whose play() blocks its caller while a take is played, stopped through
 * the started flag.
 */
package com.ixtenix.talkingfriends.scene;

import com.ixtenix.engine.pitch.PitchProcessor;

/**
 * A scene that, while started, plays the takes handed to it.
 */
public abstract class TalkingSceneBase {
	/**
	 * Volatile because play() reads it on its own thread while start() and stop() may run
	 * elsewhere.
	 */
	public volatile boolean started;

	public abstract void start();

	public abstract void stop();

	// Plays the processor's current take and returns when it is done or the scene stops.
	public abstract void play(PitchProcessor take);
}
