/*
 * Binds the shared Sound loader to the "train" asset.
 */
package com.ixtenix.talkingsantaginger.action.sound;

import com.ixtenix.engine.audio.Sound;

/**
 * The passing train, assets/sounds/train.wav.
 */
public final class TrainSound extends Sound {
    public TrainSound() {
        super("train");
    }
}
