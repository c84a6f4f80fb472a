/*
 * Declares the reaction set a scene draws from, with its count bounds and a random-play hook.
 */
package com.ixtenix.talkingfriends.scene;

/**
 * Reactions a scene plays: between getMinCount() and getMaxCount() of them, one random reaction
 * per playRandom() call.
 */
public abstract class ReactionsBase {

	public abstract int getMinCount();

	public abstract int getMaxCount();

	public abstract void playRandom();
}
