/*
 * Builds one talking scene on demand, hiding its concrete type from the caller.
 */
package com.ixtenix.talkingfriends.scene;

public interface TalkingSceneFactory {
	TalkingSceneBase create();
}
