package com.ixtenix.engine.animation;

/**
 * An animation without the frame-building helpers of the actions.
 */
public class SimpleAnimation extends AnimatingThread {
}
