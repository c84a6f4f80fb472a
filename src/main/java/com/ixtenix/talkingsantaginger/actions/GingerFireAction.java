/*
 * Ginger fire animation whose frames 22 to 24 loop until a skip is requested; that range is queued
 * twice, and while skipRequested is false, every frame from 24 on jumps back to 22. onEnter pushes
 * a pause onto MainState and onExit pops it. At each cycle end a tap increment and action 15 are
 * posted. recycle either returns a new instance once this one is restartable, or rewinds the
 * running one.
 */
package com.ixtenix.talkingsantaginger.actions;

import com.ixtenix.ads.AdTimer;
import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.animation.AnimatingThread;
import com.ixtenix.engine.audio.Sound;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.state.MainState;

public final class GingerFireAction extends BaseAction {

    public boolean skipRequested;

    @Override
    public void onEnter() {
        super.onEnter();
        setAnimation("ginger_fire");
        addFrames(0, 21);
        addFrames(22, 24);
        addFrames(22, 24);
        addFrames(25, Integer.MAX_VALUE);
        // Clip window used by play, scaled by soundDivisor; for example, a divisor of 2 gives
        // 15103 to 22069 after integer division.
        startFrame = 30206 / TalkingFriendsApplication.soundDivisor;
        endFrame = 44139 / TalkingFriendsApplication.soundDivisor;
        started = true;
        
        ((MainState) Main.getStateManager().getCurrentState()).pushPause();
    }

    /**
     * Lets the fire loop run past frame 24 instead of jumping back.
     */
    @Override
    public void markPending() {
        skipRequested = true;
    }

    @Override
    public void onCycle() {
        super.onCycle();
        // Posted so that the tap increment on the current MainState and action 15 run after this
        // cycle callback returns.
        post(new Runnable() {
            public void run() {
                ((MainState) Main.getStateManager().getCurrentState()).incrementTaps();
                Main.getStateManager().fireAction(15);
            }
        });
    }

    @Override
    public void onExit() {
        super.onExit();
        ((MainState) Main.getStateManager().getCurrentState()).popPause();
    }

    @Override
    public void onFrame(int frame) {
        super.onFrame(frame);
        if (frame == 3) {
            playSound("ginger_fire");
        }
        if (frame == 11) {
            // From frame 11 nothing can outrank this action; only the skip path lowers it back to
            // 1000, at frame 32.
            priority = Integer.MAX_VALUE;
        }
        // Without a skip, each frame from 24 on jumps back to 22 with force true, so no sound
        // restarts; with a skip, the animation continues and full volume is restored at frame 24.
        if (frame >= 24) {
            if (!skipRequested) {
                playFireSequence(true);
            } else {
                if (frame == 24) {
                    currentSound.setVolume(1.0F);
                }
                if (frame == 32) {
                    priority = 1000;
                }
            }
        }
    }

    /**
     * A new instance is returned after exit or cancel. Otherwise, past frame 22 the fire sound
     * restarts at offset 18 and playback jumps to 22, and between frames 4 and 12 it jumps back to
     * 3. Then skipRequested is cleared so the loop resumes.
     */
    public GingerFireAction recycle() {
        if (restartable) {
            return new GingerFireAction();
        } else {
            if (currentFrame > 22) {
                playFireSequence(false);
            } else if (currentFrame <= 12 && currentFrame > 3) {
                jumpToFrame(3, true);
            }
            skipRequested = false;
            return this;
        }
    }

    @Override
    public void setParent(AnimatingThread parent) {
        super.setParent(parent);
    }

    @Override
    public void onFrameDrawn(int idx) {
        super.onFrame(idx);
        // Drawing frame 0 fires ad timer event 113.
        if (idx == 0) {
            AdTimer.getInstance().fire(113);
        }
    }

    /**
     * With force true, playback only jumps to frame 22; with false, the fire sound is also
     * replayed from offset 18 through play, which cancels the current sound.
     */
    private void playFireSequence(boolean force) {
        int targetFrame = 22;
        if (!force) {
            Sound entry = GameEngine.getInstance().soundBank.getSound("ginger_fire");
            entry.setOffset(18);
            play(entry);
        }
        jumpToFrame(targetFrame, false);
    }

}
