/*
 * Idle yawn for Santa, playing every frame, with the yawn sound set on frame 3.
 */
package com.ixtenix.talkingsantaginger.action.idle;

public final class SantaYawnIdle extends IdleBase {

    public void playAnimation() {
        super.playAnimation();
        addImages("santa_yawn");
        addAllFrames();
        getFrame(3).setSound("santa_yawn");
    }
}
