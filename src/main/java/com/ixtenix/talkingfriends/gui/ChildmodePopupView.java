/*
 * Frame layout that exposes its childmodeBubble child as a public field for other code to reach.
 */
package com.ixtenix.talkingfriends.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtenix.talkingfriends.R;

/**
 * The child mode popup; its bubble is hidden until the popup shows a child mode message.
 */
public class ChildmodePopupView extends FrameLayout {

	public View bubbleView;

	public ChildmodePopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Found only once inflation finishes; before that, or without a childmodeBubble child, the
		// field is null.
		bubbleView = findViewById(R.id.childmodeBubble);
	}
}
