/*
 * Santa start-up animation that runs at maximum priority and plays every frame, with the intro
 * sound cued on frame 9. It fires ad event 112 when frame 0 is drawn.
 */
package com.ixtenix.talkingsantaginger.actions;

import com.ixtenix.ads.AdTimer;
import com.ixtenix.engine.animation.AnimatingThread;

public class SantaIntroAction extends BaseAction {

    public SantaIntroAction() {
        super();
        priority = Integer.MAX_VALUE;
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        setAnimation("santa_app_start");
        addAllFrames();
        getFrame(9).setSound("intro");
        started = true;
    }

    @Override
    public void onCycle() {
        super.onCycle();
    }

    @Override
    public final void onExit() {
        super.onExit();
    }

    @Override
    public final void onFrameDrawn(int idx) {
        super.onFrame(idx);
        if (idx == 0) {
            AdTimer.getInstance().fire(112);
        }
    }

    /**
     * Left empty, so the parent is never passed to the superclass.
     */
    @Override
    public final void setParent(AnimatingThread parent) {

    }

}
