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

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(Math.round(MeasureSpec.getSize(widthSpec) * area.width()),
                Math.round(MeasureSpec.getSize(heightSpec) * area.height()));
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        View parent = (View) getParent();
        int x = left + Math.round(parent.getWidth() * area.left);
        int y = top + Math.round(parent.getHeight() * area.top);
        super.layout(x, y, x + getMeasuredWidth(), y + getMeasuredHeight());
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
        return true;
    }
}
