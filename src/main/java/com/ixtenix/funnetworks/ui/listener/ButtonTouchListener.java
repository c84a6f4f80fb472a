/*
 * Gives a view a pressed look and a click on lift. Down and up toggle setPressed and, with
 * highlight on, a multiplied tint. A lift inside the view calls onRelease, which subclasses
 * override.
 */
package com.ixtenix.funnetworks.ui.listener;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch listener for a button: while pressed the view is tinted with the colour filter (when
 * highlighting is on), and a release inside the view calls onRelease.
 */
public class ButtonTouchListener implements View.OnTouchListener {

	protected final boolean highlight;
	protected final int colorFilter;

	public ButtonTouchListener(boolean highlight, int colorFilter) {
		this.highlight = highlight;
		this.colorFilter = colorFilter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressedLook(v, true);
			break;
		case MotionEvent.ACTION_UP:
			setPressedLook(v, false);
			// Bounds are in view coordinates with the edges included. On a 100x40 view, a lift at
			// x=100 counts, but x=101 or y=-1 does not.
			if (event.getX() >= 0 && event.getX() <= v.getWidth() && event.getY() >= 0 && event.getY() <= v.getHeight()) {
				onRelease(v, event);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressedLook(v, false);
			break;
		default:
			break;
		}
		// Every event is consumed, so the view's own click handling never runs while this listener
		// is set.
		return true;
	}

	/** Called when the finger is lifted inside the view. */
	public void onRelease(View v, MotionEvent event) {
	}

	private void setPressedLook(View v, boolean pressed) {
		v.setPressed(pressed);
		if (!highlight) {
			return;
		}
		// An ImageView has its image tinted and other views their background. With neither, only
		// the pressed state changes.
		Drawable drawable = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
		if (drawable != null) {
			if (pressed) {
				drawable.setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
			} else {
				drawable.clearColorFilter();
			}
			v.invalidate();
		}
	}
}
