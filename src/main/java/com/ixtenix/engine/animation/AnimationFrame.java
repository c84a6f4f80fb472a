/*
 * Holds what the run loop needs for one frame. The loop plays the frame's sound only when it
 * differs from the animation's current sound, and setSound keeps one Sound that is reused each
 * time the frame shows.
 */
package com.ixtenix.engine.animation;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.audio.Sound;

/**
 * One step of an animation: an image, and optionally a sound and an effect started when it shows.
 */
public class AnimationFrame {
    public AnimationImage image;
    public AnimationEffect effect;
    // A held last frame stays in the view after the animation ends.
    public boolean hold;
    Sound sound;

    public AnimationFrame(AnimatingThread owner) {
    }

    public Sound setSound(String name) {
        sound = GameEngine.getInstance().soundBank.getSound(name);
        return sound;
    }
}
