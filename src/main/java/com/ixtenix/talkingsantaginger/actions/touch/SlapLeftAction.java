/*
 * Left slap that fills its frames before super.onEnter, so the random sound lands on an existing
 * frame 0.
 */
package com.ixtenix.talkingsantaginger.actions.touch;

public final class SlapLeftAction extends RandomSlapAction {

    public SlapLeftAction() {
        super();
    }

    @Override
    public void onEnter() {
        setAnimation("santa_slap_left");
        addAllFrames();
        super.onEnter();
    }

}
