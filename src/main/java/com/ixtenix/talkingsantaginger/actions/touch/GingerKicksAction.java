/*
 * Ginger kick animation that plays all frames with ginger_kick cued on frame 4.
 */
package com.ixtenix.talkingsantaginger.actions.touch;

import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.actions.BaseAction;
import com.ixtenix.talkingsantaginger.state.MainState;

public final class GingerKicksAction extends BaseAction {

    @Override
    public void onEnter() {
        super.onEnter();
        setAnimation("ginger_kicks");
        addAllFrames();
        getFrame(4).setSound("ginger_kick");
    }

    @Override
    public void onCycle() {
        super.onCycle();
        // Action 15 is posted at every cycle end, but the tap count is incremented only once, on
        // exit, unlike the fire and gift actions, which count each cycle.
        post(new Runnable() {
            public void run() {
                Main.getStateManager().fireAction(15);
            }
        });
    }

    @Override
    public synchronized void onExit() {
        super.onExit();
        post(new Runnable() {
            public void run() {
                ((MainState) Main.getStateManager().getCurrentState()).incrementTaps();
            }
        });
    }

}
