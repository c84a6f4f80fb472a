/*
 * Reaction at priority 40 that plays Ginger's tongue animation, with its sound on the first frame.
 */
package com.ixtenix.talkingsantaginger.action.reaction;

import com.ixtenix.talkingsantaginger.actions.BaseAction;

public final class GingerTongue extends BaseAction {

    public GingerTongue() {
        priority = 40;
    }

    public final void playAnimation() {
        super.playAnimation();
        addImages("ginger_tongue");
        addAllFrames();
        getFrame(0).setSound("ginger_tongue");
    }
}
