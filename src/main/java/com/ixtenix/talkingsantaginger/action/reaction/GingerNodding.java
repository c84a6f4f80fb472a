/*
 * Reaction at priority 40 that plays Ginger nodding, with the ginger_noding sound on the first
 * frame.
 */
package com.ixtenix.talkingsantaginger.action.reaction;

import com.ixtenix.talkingsantaginger.actions.BaseAction;

public final class GingerNodding extends BaseAction {

    public GingerNodding() {
        priority = 40;
    }

    public final void playAnimation() {
        super.playAnimation();
        addImages("ginger_nodding");
        addAllFrames();
        getFrame(0).setSound("ginger_noding");
    }
}
