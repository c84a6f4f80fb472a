/*
 * Layout root of the age gate. Once inflation finishes, it looks up its child views and exposes
 * them as public fields for AgeGateDialog.
 */
package com.ixtenix.talkingfriends.gui.view.agegate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.talkingfriends.R;

/**
 * Content of the age gate (layout age_gate): a message, the age input with its submit button, and
 * the under-age panel that replaces them when the age is too low.
 */
public class AgeGateView extends LinearLayout {

	public TextView messageView;
	public View ageInputView;
	public View submitView;
	public View underAgeView;

	public AgeGateView(Context context) {
		super(context);
	}

	public AgeGateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Android calls onFinishInflate only after inflating from XML, so a view made with the
		// one-argument constructor keeps all four fields null.
		messageView = (TextView) findViewById(R.id.ageGateMessage);
		ageInputView = findViewById(R.id.ageGateInput);
		submitView = findViewById(R.id.ageGateSubmit);
		underAgeView = findViewById(R.id.ageGateUnderAge);
	}
}
