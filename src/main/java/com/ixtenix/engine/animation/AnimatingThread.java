/*
 * Base animation: subclasses fill frames from loaded image sets, and run, on the thread the player
 * starts, shows each frame, plays its sound, starts its effect and calls the frame hooks, then
 * waits FRAME_TIME ms and advances. Other threads steer the loop only through volatile fields and
 * the synchronized cancel, which wakes the frame wait. However run ends, releaseState frees the
 * player for waiting animations.
 */
package com.ixtenix.engine.animation;

import android.util.Log;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.audio.Sound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of every animation. playAnimation hands it to the engine's player, which runs it on its
 * own thread: onEnter, onLoad, then one pass over the frames, then onCycle, onExit and onFinish.
 */
public abstract class AnimatingThread implements Runnable {
    public int priority;
    public boolean interruptible = true;
    /**
     * Set from other threads by cancel; checked before the start, on each frame, and before
     * onCycle and onFinish.
     */
    public volatile boolean cancelled;
    public volatile int currentFrame;
    public Sound currentSound;
    public final List<AnimationFrame> frames = Collections.synchronizedList(new ArrayList<AnimationFrame>());
    protected final List<AnimationImage> images = new ArrayList<AnimationImage>();
    /**
     * Folder names already loaded, so a folder is never added twice; the first is logged when play
     * starts.
     */
    private final List<String> imageSets = new ArrayList<String>();
    AnimatingThread parent;
    // Set once the frames are over; an ending animation is not cancelled by a new one.
    volatile boolean ending;
    // Most frames one play shows; 0 means no limit.
    private int duration;
    /**
     * -1 means no jump is pending.
     */
    private volatile int jumpTarget = -1;
    private volatile boolean jumpKeepsSound;
    /**
     * Set by advance from a jump and used once, by the next frame's sound check.
     */
    private boolean keepSound;

    public void playAnimation() {
        trigger();
    }

    // Hands the animation to the player on the main thread.
    public void trigger() {
        // The player's synchronized start always runs on the main thread, so all starts are
        // handled one after another.
        post(new Runnable() {
            @Override
            public void run() {
                GameEngine.getInstance().player.start(AnimatingThread.this);
            }
        });
    }

    @Override
    public void run() {
        try {
            // A cancel before the thread starts skips the hooks, but finally still releases the
            // player.
            if (cancelled) {
                return;
            }
            onEnter();
            onLoad();
            Log.i("GameEngine", "animation " + (imageSets.isEmpty() ? "" : imageSets.get(0)));
            AnimationPlayer player = GameEngine.getInstance().player;
            AnimationFrame frame = null;
            int shown = 0;
            // duration counts frames shown, not indices: with a jump back looping frames 0 to 4
            // and a duration of 12, the loop stops after 12 shows.
            while (!cancelled && currentFrame < frames.size() && (duration <= 0 || shown < duration)) {
                int index = currentFrame;
                frame = frames.get(index);
                // A frame shown again by a jump that keeps the sound does not restart its own sound.
                if (frame.sound != null && !keepSound && frame.sound != currentSound) {
                    play(frame.sound);
                }
                keepSound = false;
                player.show(this, frame.image, index);
                if (frame.effect != null) {
                    frame.effect.onStart();
                }
                onFrame(index);
                onEvent(index);
                shown++;
                pause(GameEngine.FRAME_TIME);
                // Advancing after the wait means a jump asked for during a frame takes effect only
                // once that frame's FRAME_TIME has passed.
                advance();
            }
            // The picture goes back to the first frame unless the last one is held.
            if (!cancelled && frame != null && !frame.hold) {
                player.show(this, frames.get(0).image, -1);
            }
            // Set before onCycle so the player may start a new animation without cancelling this
            // one while its end hooks run.
            ending = true;
            if (!cancelled) {
                onCycle();
            }
            finish();
        } finally {
            releaseState();
        }
    }

    /**
     * Synchronized because wait needs the monitor; cancel's notifyAll ends the wait early, and an
     * interrupt is ignored.
     */
    private synchronized void pause(long ms) {
        if (!cancelled) {
            try {
                wait(ms);
            } catch (InterruptedException e) {
            }
        }
    }

    // Loads the images of assets/<name>/ in name order, once per animation.
    public void addImages(String name) {
        if (imageSets.contains(name)) {
            return;
        }
        imageSets.add(name);
        int count = AnimationImage.count(name);
        for (int i = 0; i < count; i++) {
            images.add(new AnimationImage(name, i));
        }
    }

    // Adds a frame for each loaded image from first to last, both included.
    public void addFrames(int first, int last) {
        // With 12 images, addFrames(3, Integer.MAX_VALUE) adds images 3 to 11. first must not be
        // negative, and a first above last adds nothing.
        last = Math.min(last, images.size() - 1);
        for (int i = first; i <= last; i++) {
            AnimationFrame frame = new AnimationFrame(this);
            frame.image = images.get(i);
            frames.add(frame);
        }
    }

    // Moves play to the frame after the current one; keepSound lets the playing sound go on
    // instead of starting the target frame's own sound.
    public void jumpToFrame(int frame, boolean keepSound) {
        // The flag is written before the target so that advance, once it sees the target, also
        // sees the flag. A target at or past frames.size() ends the loop.
        jumpKeepsSound = keepSound;
        jumpTarget = frame;
    }

    // Steps to the next frame, or to the frame a jump asked for.
    public void advance() {
        int target = jumpTarget;
        jumpTarget = -1;
        if (target >= 0) {
            keepSound = jumpKeepsSound;
            currentFrame = target;
        } else {
            currentFrame++;
        }
    }

    public void setDuration(int frames) {
        duration = frames;
    }

    // The animation waits for its parent to end when it cannot replace it.
    public void setParent(AnimatingThread parent) {
        this.parent = parent;
    }

    /**
     * Synchronized so it can call notifyAll, which wakes pause and lets the loop see the cancel
     * without waiting out the frame.
     */
    public synchronized void cancel() {
        cancelled = true;
        if (currentSound != null) {
            currentSound.cancel();
        }
        notifyAll();
    }

    // Ends the play: onExit, then onFinish unless cancelled.
    public void finish() {
        onExit();
        if (!cancelled) {
            onFinish();
        }
    }

    // Gives the player free for the next animation.
    public void releaseState() {
        GameEngine.getInstance().player.release(this);
    }

    public void play(Sound sound) {
        GameEngine.getInstance().playSound(sound);
        currentSound = sound;
    }

    public void post(Runnable task) {
        GameEngine.getInstance().handler.post(task);
    }

    public void onEnter() {
    }

    public void onLoad() {
    }

    public void onFrame(int frame) {
    }

    // Called on the main thread once the frame is in the view.
    public void onFrameDrawn(int frame) {
    }

    public void onEvent(int frame) {
    }

    public void onCycle() {
    }

    public void onExit() {
    }

    public void onFinish() {
    }
}
