/*
 * Looks up its icon and text children after inflation and lets callers set both in one call,
 * either from objects or from resource ids.
 */
package com.ixtenix.talkingfriends.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.talkingfriends.R;

/**
 * A list button with an icon and a text beside it (layout o7_image_button).
 */
public class O7ImageButton extends LinearLayout {

	private ImageView iconView;
	private TextView textView;

	/**
	 * This constructor builds the view from code; onFinishInflate runs only when the view is
	 * inflated from XML, so the icon and text views stay null unless it is inflated.
	 */
	public O7ImageButton(Context context) {
		super(context);
	}

	public O7ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconView = (ImageView) findViewById(R.id.o7ImageButtonIcon);
		textView = (TextView) findViewById(R.id.o7ImageButtonText);
	}

	public void setTextAndIcon(String text, Drawable icon) {
		textView.setText(text);
		iconView.setImageDrawable(icon);
	}

	public void setTextAndIconRes(int textResId, int iconResId) {
		textView.setText(textResId);
		iconView.setImageResource(iconResId);
	}
}
