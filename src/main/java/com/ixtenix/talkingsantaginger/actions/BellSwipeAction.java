/*
 * Plays the bell swipe animation in one of two directions. The value "click" means left at
 * construction and means the opposite of the stored direction in toggleDirection.
 */
package com.ixtenix.talkingsantaginger.actions;

public final class BellSwipeAction extends BaseAction {

    private String direction;

    public BellSwipeAction(String dir) {
        direction = dir.equals("click") ? "left" : dir;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        setAnimation("bell_swipe");
        // Right plays all frames with bell_swipe; any other direction starts at frame 5 with
        // bell_swipe_right.
        if (direction.equals("right")) {
            addAllFrames();
            getFrame(0).setSound("bell_swipe");
        } else {
            addFrames(5, Integer.MAX_VALUE);
            getFrame(0).setSound("bell_swipe_right");
        }
    }

    /**
     * Updates this instance's direction and returns a new action for it; for example, a stored
     * "left" with "click" yields "right".
     */
    public BellSwipeAction toggleDirection(String dir) {
        if (dir.equals("click")) {
            dir = this.direction.equals("left") ? "right" : "left";
        }
        direction = dir;
        return new BellSwipeAction(dir);
    }

}
