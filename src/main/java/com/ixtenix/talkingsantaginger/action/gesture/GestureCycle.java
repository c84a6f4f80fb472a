/*
 * Steps through three gesture animations. Each next() call builds a new gesture, picked by a
 * counter that every instance shares, so subclasses call super.next() to move on in the cycle.
 */
package com.ixtenix.talkingsantaginger.action.gesture;

import com.ixtenix.talkingsantaginger.actions.BaseAction;

public class GestureCycle extends BaseAction {

    private static int counter = 0;

    public GestureCycle next() {
        GestureCycle action = null;
        // counter % 3 gives 0, 1, 2, 0…: the first call yields GingerBeard, the second
        // GingerFinger, the third GingerNoseScratch, and the fourth GingerBeard again.
        switch (counter++ % 3) {
            case 0:
                action = new GingerBeard();
                break;
            case 1:
                action = new GingerFinger();
                break;
            case 2:
                action = new GingerNoseScratch();
                break;
        }
        return action;
    }

}
