/*
 * Finds its icon and amount children after inflation; showReward makes the whole bubble visible
 * and schedules its own hiding on the view's message queue. Within this class the setters only
 * change content or styling, and visibility is changed only by showReward.
 */
package com.ixtenix.talkingfriends.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.talkingfriends.R;

/**
 * The reward bubble of a notification popup: an icon and an amount.
 */
public class PopupView extends LinearLayout {

	private ImageView iconView;
	private TextView amountView;

	public PopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconView = (ImageView) findViewById(R.id.popupIcon);
		amountView = (TextView) findViewById(R.id.popupAmount);
	}

	public void setRewardAmount(String amount) {
		amountView.setText(amount);
	}

	public void setRewardIcon(int icon) {
		iconView.setImageResource(icon);
	}

	/** A font family name, e.g. "serif". */
	public void setCustomFont(String fontName) {
		amountView.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
	}

	public void setCustomBackground(int background) {
		setBackgroundResource(background);
	}

	/** Shows the bubble for duration ms, fading in and out when animated. */
	public void showReward(final boolean animated, int duration) {
		setVisibility(VISIBLE);
		if (animated) {
			startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
		}
		// Each call posts its own hide and none is removed, so a second call within duration is
		// hidden when the first call's delay runs out.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (animated) {
					startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
				}
				// INVISIBLE rather than GONE keeps the bubble's space in the layout.
				setVisibility(INVISIBLE);
			}
		}, duration);
	}
}
