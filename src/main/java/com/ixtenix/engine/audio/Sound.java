/*
 * Carries the per-play settings and state that SoundPlayer reads while streaming the clip; volume
 * changes and cancel act on a sound that is already playing.
 */
package com.ixtenix.engine.audio;

import android.media.AudioTrack;

import com.ixtenix.engine.GameEngine;

/**
 * One play of a clip from assets/sounds/<name>.wav. Positions count sample frames; -1 as end
 * position means the end of the clip.
 */
public class Sound {
    public final String name;
    public int startPosition;
    public int endPosition = -1;
    // Times the clip repeats after the first play.
    public int loops;
    public volatile boolean playing;
    final byte[] data;
    // Animation frames of the clip skipped at the start.
    int offset;
    float volume = 1.0F;
    volatile boolean cancelled;
    volatile AudioTrack track;

    public Sound(String name) {
        this.name = name;
        // The clip bytes come from the engine's sound bank at creation, so the engine must exist
        // first.
        this.data = GameEngine.getInstance().soundBank.getData(name);
    }

    public void setOffset(int frames) {
        offset = frames;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // Read once into a local because the player thread may clear track at any time.
        AudioTrack t = track;
        if (t != null) {
            t.setVolume(volume);
        }
    }

    // Makes a stopped sound ready to play again.
    public void reset() {
        // playing is left unchanged; SoundPlayer.play sets it.
        cancelled = false;
    }

    public void cancel() {
        cancelled = true;
        playing = false;
    }
}
