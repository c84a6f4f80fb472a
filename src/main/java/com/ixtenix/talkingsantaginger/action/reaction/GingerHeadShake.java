/*
 * Reaction at priority 40 that plays Ginger's head shake, with its sound on the first frame.
 */
package com.ixtenix.talkingsantaginger.action.reaction;

import com.ixtenix.talkingsantaginger.actions.BaseAction;

public final class GingerHeadShake extends BaseAction {

    public GingerHeadShake() {
        priority = 40;
    }

    public final void playAnimation() {
        super.playAnimation();
        addImages("ginger_head_shake");
        addAllFrames();
        getFrame(0).setSound("ginger_head_shake");
    }
}
