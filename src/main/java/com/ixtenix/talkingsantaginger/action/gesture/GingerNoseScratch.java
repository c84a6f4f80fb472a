/*
 * Plays the nose scratch with a poke sound on frame 0; next() cycles when restartable, otherwise
 * replays with a new instance.
 */
package com.ixtenix.talkingsantaginger.action.gesture;

public final class GingerNoseScratch extends GestureCycle {

    public void playAnimation() {
        super.playAnimation();
        addImages("ginger_nose_scratch");
        addAllFrames();

        getFrame(0).setSound("poke_belly10");
    }
    
    public GestureCycle next() {
        if (restartable)
            return super.next();
        return new GingerNoseScratch();
    }
}
