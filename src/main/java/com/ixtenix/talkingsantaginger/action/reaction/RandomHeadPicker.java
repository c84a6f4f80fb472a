/*
 * Picker with count range 1–2 and weight 1; playRandom plays one of three Ginger reactions.
 */
package com.ixtenix.talkingsantaginger.action.reaction;

import com.ixtenix.talkingfriends.action.ActionPicker;

import java.util.Random;

public final class RandomHeadPicker extends ActionPicker {

	public int getMinCount() {
		return 1;
	}
	public int getMaxCount() {
		return 2;
	}

	public int getWeight() {
		return 1;
	}

	public void playRandom() {
		// nextInt(3) yields 0, 1 or 2, so each reaction has a one-in-three chance.
		switch (new Random()
				.nextInt(3)) {
		case 0:
			new GingerHeadShake().playAnimation();
			break;
		case 1:
			new GingerNodding().playAnimation();
			break;
		case 2:
			new GingerTongue().playAnimation();
		}
	}
}
