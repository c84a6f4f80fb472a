/*
 * Builds an animation's frame list out of loaded images, picked by index ranges, on top of
 * AnimatingThread, and starts sounds that become the animation's current sound. Images must be
 * loaded with setAnimation before any frame refers to them.
 */
package com.ixtenix.common;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.animation.AnimatingThread;
import com.ixtenix.engine.animation.AnimationFrame;
import com.ixtenix.engine.audio.Sound;

/**
 * An animation built from the images of one or more asset folders, frame by frame.
 */
public abstract class AnimationAction extends AnimatingThread {

    public void setAnimation(String name) {
        addImages(name);
    }

    public void addAllFrames() {
        addFrames(0, Integer.MAX_VALUE);
    }

    /**
     * Integer.MAX_VALUE is clamped to the last loaded image, so this adds every image from first
     * onward.
     */
    public void addFramesFrom(int first) {
        addFrames(first, Integer.MAX_VALUE);
    }

    public void addFrame(int image) {
        addFrames(image, image);
    }

    // Adds the image as that many frames in a row.
    public void repeatFrame(int image, int times) {
        // A times of 0 or less adds nothing.
        for (int i = 0; i < times; i++) {
            addFrame(image);
        }
    }

    public AnimationFrame getFrame(int frame) {
        return frames.get(frame);
    }

    public Sound playSound(String name) {
        Sound sound = GameEngine.getInstance().soundBank.getSound(name);
        play(sound);
        return sound;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
