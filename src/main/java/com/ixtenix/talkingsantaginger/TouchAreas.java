/*
 * Fixed touch regions as fractions of the scene, so they scale with any size: on a 480 by 800
 * scene strokeArea spans x 48 to 240 and y 400 to 600.
 */
package com.ixtenix.talkingsantaginger;

import android.graphics.RectF;

/**
 * Touch areas of the scene as fractions of its size (left, top, right, bottom). Santa stands on
 * the left, Ginger on the right, the bells hang across the top.
 */
public final class TouchAreas {
    /**
     * The whole scene.
     */
    public static final RectF defaultArea = new RectF(0F, 0F, 1F, 1F);
    // Santa's belly.
    public static final RectF strokeArea = new RectF(0.1F, 0.5F, 0.5F, 0.75F);
    // Ginger's belly.
    public static final RectF secondStrokeArea = new RectF(0.55F, 0.55F, 0.9F, 0.75F);
    // Ginger's legs.
    public static final RectF tapArea = new RectF(0.55F, 0.75F, 0.9F, 0.85F);
    // The bells.
    public static final RectF sideSwipeArea = new RectF(0F, 0.1F, 1F, 0.2F);
    // Santa's face.
    public static final RectF swipeArea = new RectF(0.1F, 0.2F, 0.5F, 0.5F);
}
