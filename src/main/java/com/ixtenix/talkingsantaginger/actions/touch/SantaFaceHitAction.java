/*
 * Face hit animation that plays every frame and gives frame 0 one of three slap sounds. The sound
 * is chosen by nextInt(3), which returns 0, 1 or 2, so one case always matches.
 */
package com.ixtenix.talkingsantaginger.actions.touch;

import com.ixtenix.talkingsantaginger.actions.BaseAction;

import java.util.Random;

public final class SantaFaceHitAction extends BaseAction {

    @Override
    public void onEnter() {
        super.onEnter();
        setAnimation("santa_face_hit");
        addAllFrames();
        switch (new Random().nextInt(3)) {
            case 0:
                getFrame(0).setSound("slap5");
                break;
            case 1:
                getFrame(0).setSound("slap_02");
                break;
            case 2:
                getFrame(0).setSound("slap_03");
                break;
        }
    }

}
