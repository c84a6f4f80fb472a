/*
 * Plays the beard gesture, with its sound on frame 2. On load it posts event 15 to the state
 * manager, and on finish it tells the main state the beard is done. next() either moves on in the
 * shared cycle or repeats the beard.
 */
package com.ixtenix.talkingsantaginger.action.gesture;

import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.state.MainState;

public final class GingerBeard extends GestureCycle {

    public void playAnimation() {
        super.playAnimation();
        addImages("ginger_beard");
        addAllFrames();
        getFrame(2).setSound("ginger_beard");
    }

    public void onLoad() {
        super.onLoad();
        // Event 15 is queued through post rather than fired inside onLoad itself.
        post(new Runnable() {

            public void run() {
                Main.getStateManager().fireEvent(15);

            }
        });
    }
    
    public synchronized void onFinish() {
        super.onFinish();
        post(new Runnable() {

            public void run() {
            	((MainState) Main.getStateManager().getCurrentState()).onBeardFinished();
            }
        });
    }

    /**
     * When restartable, the shared cycle picks the next gesture; otherwise a fresh GingerBeard
     * replays this one.
     */
    public GestureCycle next() {
        if (restartable)
            return super.next();
        return  new GingerBeard();
    }
}
