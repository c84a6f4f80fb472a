/*
 * Callback through which SwipeGesture reports one direction per swipe or release.
 */
package com.ixtenix.engine.touchzone;

public interface SwipeListener {
    // -1 or 1 for a swipe, 0 when the touch ends.
    void onSwipe(int direction);
}
