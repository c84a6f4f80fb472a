/*
 * Sized from its parent by the area fractions, it feeds touches to its gesture and, on release,
 * sends its action through the manager when no swipe happened.
 */
package com.ixtenix.engine.touchzone;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent view over part of the scene. A touch without a swipe sends the zone's action.
 */
public class TouchZone extends View {
    // Part of the parent covered, in fractions of its size.
    RectF area = new RectF(0, 0, 1, 1);
    TouchZoneManager manager;
    int action;
    private SwipeGesture gesture;

    public TouchZone(Context context) {
        super(context);
    }

    public void setGesture(SwipeGesture gesture) {
        this.gesture = gesture;
    }

    // The zone is measured to the size it is offered and laid out over its area of the parent,
    // whose size is known by then however often the parent measured it.
    @Override
    public void layout(int left, int top, int right, int bottom) {
        View parent = (View) getParent();
        // With a 1000 by 600 parent, area (0.5, 0, 1, 0.5) and an offered origin of 0, 0, the zone
        // covers 500, 0 to 1000, 300.
        super.layout(left + Math.round(parent.getWidth() * area.left), top + Math.round(parent.getHeight() * area.top),
                left + Math.round(parent.getWidth() * area.right), top + Math.round(parent.getHeight() * area.bottom));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gesture != null) {
            gesture.onTouch(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && (gesture == null || !gesture.swiped)
                && manager != null) {
            manager.actionHandler.onAction(action);
        }
        // Returning true keeps the rest of the touch sequence in this zone.
        return true;
    }
}
