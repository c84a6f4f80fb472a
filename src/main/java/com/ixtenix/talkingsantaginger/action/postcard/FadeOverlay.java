/*
 * Base action for the camera flash, whose inner effect whitens the screen in two ways. onStart
 * tells the main activity about the flash on the UI thread, then runs a view fade: it posts alpha
 * steps to the overlay view and sleeps the calling thread about 1868 ms in total. Separately,
 * step() advances an alpha counter that draw() paints over the canvas until finished is set.
 */
package com.ixtenix.talkingsantaginger.action.postcard;

import android.graphics.Canvas;
import android.view.View;

import com.ixtenix.engine.animation.AnimationEffect;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.R;
import com.ixtenix.talkingsantaginger.actions.BaseAction;

public class FadeOverlay extends BaseAction {

	final class FadeAnimation extends AnimationEffect {

		private int frame;
		private int alpha;
		private boolean finished;

		public final void onStart() {
			TalkingFriendsApplication.getMainActivity().runOnUiThread(new Runnable() {
				public final void run() {
					((Main) TalkingFriendsApplication.getMainActivity()).onCameraFlash();
				}
			});
			runFade();
		}

		// Fades the white overlay view in and out again, blocking the calling thread
		public final void runFade() {
			final View fadeInView = activity.findViewById(R.id.surfaceoverlay);
			fadeInView.post(new Runnable() {
				public final void run() {
					fadeInView.setVisibility(View.VISIBLE);
				}
			});
			// Posts 256 colour updates. j << 24 | 0xffffff puts j in the alpha byte over white, so
			// j=128 gives 0x80ffffff, half-transparent white.
			for (int i = 0; i <= 255; i++) {
				final int j = i;
				fadeInView.post(new Runnable() {
					public final void run() {
						fadeInView.setBackgroundColor(j << 24 | 0xffffff);
					}
				});
				try {
					Thread.sleep(1L);
				} catch (InterruptedException e) {
				}
			}

			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
			final View fadeOutView = activity.findViewById(R.id.surfaceoverlay);
			fadeOutView.post(new Runnable() {
				public final void run() {
					fadeOutView.setVisibility(View.VISIBLE);
				}
			});
			// Same colours in reverse, from opaque back to transparent white, with 2 ms per step
			// so this half takes about twice as long.
			for (int j = 255; j >= 0; j--) {
				final int k = j;
				fadeOutView.post(new Runnable() {
					public final void run() {
						fadeOutView.setBackgroundColor(k << 24 | 0xffffff);
					}
				});
				try {
					Thread.sleep(2L);
				} catch (InterruptedException e) {
				}
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		public final void draw(Canvas canvas) {
			canvas.drawARGB(alpha, 255, 255, 255);
		}

		public final boolean isFinished() {
			return finished;
		}

		/**
		 * Puts the effect back at frame 0 with zero alpha, so step() starts the ramp again.
		 */
		public final void reset() {
			frame = 0;
			alpha = 0;
			finished = false;
		}

		/**
		 * Frames 0–4 add 80 each (80, 160, 240, then clamped to 255), and frame 5 sets 255. Later
		 * frames subtract 18: after 14 drops alpha is 3, and the 15th gives -15, which clamps to 0
		 * and sets finished.
		 */
		public final void step() {
			if (frame < 5)
				alpha += 80;
			else if (frame == 5)
				alpha = 255;
			else
				alpha -= 18;
			if (alpha < 0) {
				alpha = 0;
				finished = true;
			} else if (alpha > 255)
				alpha = 255;
			frame = frame + 1;
		}

	}

}
