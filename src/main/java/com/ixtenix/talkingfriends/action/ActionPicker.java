package com.ixtenix.talkingfriends.action;

import com.ixtenix.talkingfriends.scene.RouteBase;

/**
 * A RouteBase whose reactions are animations picked at random.
 */
public abstract class ActionPicker extends RouteBase {
}
