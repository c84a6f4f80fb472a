/*
 * Callback contract for one button's touch sequence. It keeps the action on tap apart from the
 * visual feedback at start and end.
 */
package com.ixtenix.funnetworks.ui.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives the touches of one button: start, a tap on release, and the end of every touch.
 */
public interface TouchHandler {
    void onTouchStart(View view, MotionEvent event);

    void onTap(View view, MotionEvent event);

    void onTouchEnd(View view, MotionEvent event);
}
