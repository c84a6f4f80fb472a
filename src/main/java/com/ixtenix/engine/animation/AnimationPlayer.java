/*
 * On the main thread, start either runs a new animation on a fresh thread, queues it behind the
 * current one, or drops it. release, called when an animation's run ends, reposts the queued ones.
 * show moves frames into the view, and quietTime feeds the engine's idle check.
 */
package com.ixtenix.engine.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.ImageView;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.talkingsantaginger.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one animation at a time in the scene's animation view. A new animation replaces the
 * current one when that one is interruptible and the new priority is not lower, or when its frames
 * are over; otherwise it waits for the current one to end.
 */
public final class AnimationPlayer {
    private final Activity activity;
    private AnimatingThread current;
    private final List<AnimatingThread> waiting = new ArrayList<AnimatingThread>();
    private long lastEnd = SystemClock.uptimeMillis();

    public AnimationPlayer(Activity activity) {
        this.activity = activity;
    }

    synchronized void start(AnimatingThread next) {
        if (next.cancelled) {
            return;
        }
        if (current != null && !current.ending) {
            // With the current animation at priority 5 and interruptible, a next one at 5 replaces
            // it while one at 4 waits. An uninterruptible current makes every newcomer wait.
            if (!current.interruptible || next.priority < current.priority) {
                next.setParent(current);
                // An animation that ignores its parent is dropped.
                if (next.parent == current) {
                    waiting.add(next);
                } else {
                    next.cancel();
                }
                return;
            }
            current.cancel();
        }
        // An ending current is not cancelled: its thread finishes its end hooks alongside the new
        // one, and its later release is ignored.
        current = next;
        new Thread(next, "animation").start();
    }

    synchronized void release(AnimatingThread animation) {
        // Only the current animation frees the player, so a replaced one that ends late does not
        // clear its successor.
        if (current != animation) {
            return;
        }
        current = null;
        lastEnd = SystemClock.uptimeMillis();
        // The queue is copied and emptied before the repost, and each start applies the full rules
        // again, so the first to start may make the later ones wait once more.
        final List<AnimatingThread> next = new ArrayList<AnimatingThread>(waiting);
        waiting.clear();
        GameEngine.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                for (AnimatingThread animation : next) {
                    start(animation);
                }
            }
        });
    }

    // Ms since the last animation ended, or -1 while one plays or waits.
    public synchronized long quietTime() {
        if (current != null || !waiting.isEmpty()) {
            return -1;
        }
        return SystemClock.uptimeMillis() - lastEnd;
    }

    // Puts the image in the view on the main thread; a frame index of 0 or more is reported to
    // onFrameDrawn.
    void show(final AnimatingThread animation, AnimationImage image, final int frame) {
        // Decoding and compositing happen here, on the animation thread. Only the view update goes
        // to the main thread, where frames of a cancelled animation are dropped.
        final Bitmap bitmap = image.getShownBitmap();
        GameEngine.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                if (animation.cancelled) {
                    return;
                }
                ((ImageView) activity.findViewById(R.id.animationView)).setImageBitmap(bitmap);
                if (frame >= 0) {
                    animation.onFrameDrawn(frame);
                }
            }
        });
    }
}
