package com.ixtenix.talkingfriends.scene;

public interface SecondaryFactory {
	RouteState create();
}
