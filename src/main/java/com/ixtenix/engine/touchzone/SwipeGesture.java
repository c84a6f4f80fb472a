/*
 * Follows one touch from down to up, measuring each move from the last start point and reporting
 * at most one swipe per move event. swiped lets TouchZone tell a swipe from a tap.
 */
package com.ixtenix.engine.touchzone;

import android.view.MotionEvent;

/**
 * Turns moves in a zone into swipes: along the primary axis (horizontal unless vertical) to the
 * primary listener, across it to the secondary one. -1 is left or up, 1 right or down; both
 * listeners get 0 when the touch ends.
 */
public final class SwipeGesture {
    private final boolean vertical;
    // Move in px that makes a swipe.
    private final float distance;
    private SwipeListener primary;
    private SwipeListener secondary;
    private float startX;
    private float startY;
    boolean swiped;

    public SwipeGesture(TouchZone zone, boolean vertical) {
        this.vertical = vertical;
        // 16 density-independent pixels, which is 32 px at density 2.
        distance = 16 * zone.getResources().getDisplayMetrics().density;
    }

    public SwipeGesture setPrimaryListener(SwipeListener listener) {
        primary = listener;
        return this;
    }

    public SwipeGesture setSecondaryListener(SwipeListener listener) {
        secondary = listener;
        return this;
    }

    void onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            swiped = false;
            startX = event.getX();
            startY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = event.getX() - startX;
            float dy = event.getY() - startY;
            float along = vertical ? dy : dx;
            float across = vertical ? dx : dy;
            // The primary axis wins ties. At density 2 in a horizontal gesture, a move of dx 40,
            // dy 10 sends 1 to the primary listener, and dx 10, dy -40 sends -1 to the secondary.
            if (Math.abs(along) >= distance && Math.abs(along) >= Math.abs(across)) {
                report(primary, along, event);
            } else if (Math.abs(across) >= distance) {
                report(secondary, across, event);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A release reports 0 without clearing swiped, which TouchZone reads right after this
            // call.
            report(primary, 0, event);
            report(secondary, 0, event);
            break;
        default:
            break;
        }
    }

    // A swipe starts measuring the next one from where it ended.
    private void report(SwipeListener listener, float move, MotionEvent event) {
        // A long drag can therefore report one swipe for each distance it covers.
        if (move != 0) {
            swiped = true;
            startX = event.getX();
            startY = event.getY();
        }
        if (listener != null) {
            listener.onSwipe(move < 0 ? -1 : move > 0 ? 1 : 0);
        }
    }
}
