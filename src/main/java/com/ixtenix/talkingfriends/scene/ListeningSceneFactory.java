/*
 * Builds one listening scene on demand, so the caller need not know its type.
 */
package com.ixtenix.talkingfriends.scene;

public interface ListeningSceneFactory {
	ListeningSceneBase create();
}
