/*
 * A plain TextView subclass that is built from layout XML through its two-argument constructor and
 * adds no behaviour of its own.
 */
package com.ixtenix.talkingfriends.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The HUD's info button.
 */
public class O7ButtonInfo extends TextView {

	public O7ButtonInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
