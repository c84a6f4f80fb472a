/*
 * Gives a button a pressed look by lowering its opacity to 60% when a touch starts and restoring
 * it when the touch ends. Taps do nothing here.
 */
package com.ixtenix.funnetworks.ui.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims the button while it is touched.
 */
public class ButtonTouchHandler implements TouchHandler {
    @Override
    public void onTouchStart(View view, MotionEvent event) {
        view.setAlpha(0.6F);
    }

    @Override
    public void onTap(View view, MotionEvent event) {
    }

    @Override
    public void onTouchEnd(View view, MotionEvent event) {
        view.setAlpha(1.0F);
    }
}
