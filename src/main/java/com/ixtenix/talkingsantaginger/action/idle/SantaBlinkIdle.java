/*
 * Idle blink for Santa, playing every frame of its image set without sound.
 */
package com.ixtenix.talkingsantaginger.action.idle;

public final class SantaBlinkIdle extends IdleBase {

    public void playAnimation() {
        super.playAnimation();
        addImages("santa_blink");
        addAllFrames();
    }
}
