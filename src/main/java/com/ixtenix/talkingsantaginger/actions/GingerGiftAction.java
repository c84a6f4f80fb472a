/*
 * Gift animation with two variants chosen by recycle. The once variant plays all frames with
 * ginger_gift, and the loop variant plays a shorter frame list with ginger_gift_loop. Both
 * variants clear restartable on enter and post a tap increment plus action 15 at each cycle end.
 * Both also fire ad events 114 and 115 when frame 0 is drawn.
 */
package com.ixtenix.talkingsantaginger.actions;

import com.ixtenix.ads.AdTimer;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.state.MainState;

public class GingerGiftAction extends BaseAction {

    public GingerGiftAction() {
        super();
        // Starts true so the first recycle returns the once variant.
        restartable = true;
    }

    /**
     * While a variant runs, restartable is false and recycle returns the loop variant. After exit
     * or cancel, BaseAction sets the flag again, so recycle returns a new once variant.
     */
    public GingerGiftAction recycle() {
        return restartable ? new GingerGiftOnceAction() : new GingerGiftLoopAction();
    }

    public static final class GingerGiftOnceAction extends GingerGiftAction {
        @Override
        public void onEnter() {
            super.onEnter();
            setAnimation("ginger_gift");
            addAllFrames();
            getFrame(0).setSound("ginger_gift");
            restartable = false;
        }

        @Override
        public void onCycle() {
            super.onCycle();
            post(new Runnable() {
                public void run() {
                    ((MainState) Main.getStateManager().getCurrentState()).incrementTaps();
                    Main.getStateManager().fireAction(15);
                }
            });
        }
    }

    public static final class GingerGiftLoopAction extends GingerGiftAction {
        @Override
        public void onEnter() {
            super.onEnter();
            setAnimation("ginger_gift");
            addFrames(4, 6);
            addFrame(9);
            addFrame(15);
            addFrame(18);
            addFrames(29, Integer.MAX_VALUE);
            getFrame(0).setSound("ginger_gift_loop");
            restartable = false;
        }

        @Override
        public void onCycle() {
            super.onCycle();
            post(new Runnable() {
                public void run() {
                    ((MainState) Main.getStateManager().getCurrentState()).incrementTaps();
                    Main.getStateManager().fireAction(15);
                }
            });
        }
    }

    /**
     * Final, so both variants share the ad event handling on frame 0.
     */
    @Override
    public final void onFrameDrawn(int idx) {
        super.onFrame(idx);
        if (idx == 0) {
            AdTimer.getInstance().fire(114, 115);
        }
    }

}
