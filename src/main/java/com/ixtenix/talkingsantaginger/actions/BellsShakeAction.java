/*
 * Non-interruptible bell shake that plays every frame with the shake01 sound.
 */
package com.ixtenix.talkingsantaginger.actions;

public final class BellsShakeAction extends BaseAction {

    public BellsShakeAction() {
        // The duration starts at 30 and is raised to 40 when onFrame reaches frame 0.
        setDuration(30);
        interruptible = false;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        setAnimation("bells_shake");
        addAllFrames();
        getFrame(0).setSound("shake01");
    }

    @Override
    public void onFrame(int frame) {
        super.onFrame(frame);
        if (frame == 0) {
            setDuration(40);
        }
    }

    /**
     * cancel and onExit only delegate, keeping the synchronized overrides from BaseAction.
     */
    @Override
    public synchronized void cancel() {
        super.cancel();
    }

    @Override
    public synchronized void onExit() {
        super.onExit();
    }

}
