/*
 * Plays the finger gesture, whose frame 6 sound loops five times, and reacts to event ids. Ids
 * above 9 jump back to frame 6 unless markPending has suppressed that, and ids above 6 record a
 * touch.
 */
package com.ixtenix.talkingsantaginger.action.gesture;

import com.ixtenix.ads.AdTimer;
import com.ixtenix.talkingsantaginger.Main;

public final class GingerFinger extends GestureCycle {
	private boolean wasTouched;
	private boolean suppressed;

	public void playAnimation() {
		super.playAnimation();
		addImages("ginger_finger");
		addAllFrames();
		getFrame(6).setSound("ginger_finger").loops = 5;
	}

	public void onEvent(int gid) {
		super.onEvent(gid);
		// Example: gid 10 jumps to frame 6 (when not suppressed) and also sets wasTouched; gid 8
		// only sets wasTouched.
		if ((gid > 9) && (!suppressed)) {
			jumpToFrame(6, true);
		}
		if ((gid > 6) && (!wasTouched)) {
			wasTouched = true;
		}
	}

	/**
	 * When not restartable this returns the same instance, keeping wasTouched. A touched finger
	 * replays from frame 6, and the suppression is lifted.
	 */
	public GestureCycle next() {
		if (restartable)
			return super.next();
		if (wasTouched)
			jumpToFrame(6, true);
		suppressed = false;
		return this;
	}

	public void onLoad() {
		super.onLoad();
		post(new Runnable() {
			public void run() {
				Main.getStateManager().fireEvent(15);
			}
		});
	}

	public void markPending() {
		suppressed = true;
	}

	public void onTapped(int param) {
		// Calls BaseAction's onEvent directly, so this class's frame jump and touch flag are not
		// applied to taps; tap 0 also triggers the ad timer with 1.
		super.onEvent(param);
		if (param == 0)
			AdTimer.getInstance().trigger(1);
	}
}
