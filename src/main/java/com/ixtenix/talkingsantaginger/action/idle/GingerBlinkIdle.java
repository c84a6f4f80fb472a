/*
 * Idle blink for Ginger, playing every frame of its image set.
 */
package com.ixtenix.talkingsantaginger.action.idle;

public final class GingerBlinkIdle extends IdleBase {

    public void playAnimation() {
        super.playAnimation();
        addImages("ginger_blink");
        addAllFrames();
    }

}
