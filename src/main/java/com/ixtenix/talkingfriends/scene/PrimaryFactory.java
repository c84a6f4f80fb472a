package com.ixtenix.talkingfriends.scene;

public interface PrimaryFactory {
	ViewState create();
}
