/*
 * Passes the given name straight to Sound, so one class serves several whistles.
 */
package com.ixtenix.talkingsantaginger.action.sound;

import com.ixtenix.engine.audio.Sound;

/**
 * A train whistle, loud or undertoned.
 */
public final class WhistleSound extends Sound {
    public WhistleSound(String name) {
        super(name);
    }
}
