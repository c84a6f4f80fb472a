/*
 * Tickle animation that can chain into another tickle. A repeat trigger near the end sets
 * pendingCallback, and on exit MainState is then asked to start a tickle unless this one was
 * cancelled. With randomLaugh, frames 6 to 12 are queued three times and the laugh sound is
 * random; without it, they play once with laugh1.
 */
package com.ixtenix.talkingsantaginger.actions.touch;

import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.actions.BaseAction;
import com.ixtenix.talkingsantaginger.state.MainState;

import java.util.Random;

public final class TickleAction extends BaseAction {

    private boolean randomLaugh;
    private boolean pendingCallback;

    public TickleAction(boolean random) {
        super();
        randomLaugh = random;
    }

    /**
     * The running action is reused. After exit or cancel, a new one is made whose randomLaugh is
     * this action's pendingCallback.
     */
    public TickleAction recycle() {
        if (restartable) {
            return new TickleAction(pendingCallback);
        } else {
            return this;
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        setAnimation("santa_tickling");
        addFrames(0, 5);
        addFrames(6, 12);
        if (randomLaugh) {
            addFrames(6, 12);
            addFrames(6, 12);
        }
        addFrames(13, Integer.MAX_VALUE);

        int idx = 3;
        String anim[] = new String[]{"laugh_loop", "laugh_loop2", "laugh_loop3", "laugh1"};

        if (randomLaugh) {
            // nextInt(length - 1) yields 0 to 2, so a random laugh is always one of the three
            // loops and never laugh1.
            idx = (new Random().nextInt(anim.length - 1));
        }

        getFrame(0).setSound(anim[idx]);
    }

    // Repeated tickling close to the end of the animation arms the follow-up callback
    @Override
    public void trigger() {
        super.trigger();
        // enterCount above 1 marks a repeat trigger; for example, with 20 queued frames,
        // currentFrame must be 16 or more.
        if (enterCount > 1 && currentFrame > frames.size() - 5) {
            pendingCallback = true;
        }
    }

    @Override
    public synchronized void onExit() {
        super.onExit();
        // A cancelled tickle never starts another one.
        if (pendingCallback && !cancelled) {
            post(new Runnable() {
                public void run() {
                    ((MainState) Main.getStateManager().getCurrentState()).startTickle();
                }
            });
        }
    }

}
