/*
 * Base for tweens of a double: setValue stores the value, subclasses apply it through applyValue,
 * and start, stop and reset do nothing here.
 */
package com.ixtenix.talkingfriends.tween;

public abstract class DoubleTween {

    protected double value;

    public void start() {}
    public void stop() {}
    public void reset() {}

    public final void setValue(double value) {
        this.value = value;
    }

    public abstract void applyValue(double value);
}
