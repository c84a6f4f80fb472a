/*
 * Base for slap actions that gives frame 0 either slap4 or slap5. Subclasses must set the
 * animation and frames before calling super.onEnter.
 */
package com.ixtenix.talkingsantaginger.actions.touch;

import com.ixtenix.talkingsantaginger.actions.BaseAction;

import java.util.Random;

public class RandomSlapAction extends BaseAction {

    public RandomSlapAction() {
        super();
    }

    @Override
    public void onEnter() {
        super.onEnter();

        // nextInt(2) returns only 0 or 1, so one of the two cases always sets a sound.
        switch (new Random().nextInt(2)) {
            case 0:
                getFrame(0).setSound("slap4");
                break;
            case 1:
                getFrame(0).setSound("slap5");
                break;
        }
    }

}
