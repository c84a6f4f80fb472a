package com.ixtenix.talkingfriends.action;

import com.ixtenix.talkingfriends.scene.ReactionsBase;

/**
 * A ReactionsBase whose reactions are animations picked at random.
 */
public abstract class ActionPicker extends ReactionsBase {
}
