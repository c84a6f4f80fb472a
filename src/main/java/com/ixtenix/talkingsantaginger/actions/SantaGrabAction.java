/*
 * Santa grab animation with an unbounded duration of Integer.MAX_VALUE and its sound cued on frame
 * 15. It fires ad events 111 and 2 when frame 0 is drawn.
 */
package com.ixtenix.talkingsantaginger.actions;

import com.ixtenix.ads.AdTimer;

public final class SantaGrabAction extends BaseAction {

    public SantaGrabAction() {
        setDuration(Integer.MAX_VALUE);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        setAnimation("santa_grab");
        addAllFrames();
        getFrame(15).setSound("santa_grab");
    }

    @Override
    public void onCycle() {
        super.onCycle();
    }

    @Override
    public void onFrameDrawn(int idx) {
        super.onFrame(idx);
        if (idx == 0) {
            AdTimer.getInstance().fire(111, 2);
        }
    }

}
