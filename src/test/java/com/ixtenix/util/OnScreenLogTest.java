/*
 * With TalkingFriendsApplication.debugMode on, Main shows handled actions in a TextView above the
 * scene. The test fires action -5 seven times and checks that only five lines remain, all of them
 * -5. The start-up lines are pushed out in the process. debugMode is static, so it is switched off
 * again in finally for the other tests.
 */
package com.ixtenix.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtenix.engine.EngineTesting;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnScreenLogTest {

	@Test
	public void debugModeShowsHandledActionsFiveAtMost() {
		TalkingFriendsApplication.debugMode = true;
		try {
			// the start-up's own actions (-2) are logged before the test's
			Main main = EngineTesting.start();
			for (int i = 0; i < 7; i++) {
				Main.getStateManager().fireAction(-5);
			}
			shadowOf(Looper.getMainLooper()).idle();

			ViewGroup topLevel = main.findViewById(R.id.topLevel);
			// The last TextView directly under topLevel is taken as the overlay.
			TextView overlay = null;
			for (int i = 0; i < topLevel.getChildCount(); i++) {
				if (topLevel.getChildAt(i) instanceof TextView) {
					overlay = (TextView) topLevel.getChildAt(i);
				}
			}
			// drawn over the scene
			assertTrue(topLevel.indexOfChild(overlay) > topLevel.indexOfChild(main.findViewById(R.id.scene)));
			String[] lines = overlay.getText().toString().split("\n");
			// Seven lines were added after start-up and five are kept, so every line left belongs
			// to the test.
			assertEquals(5, lines.length);
			for (String line : lines) {
				assertTrue(line, line.endsWith("action -5"));
			}
		} finally {
			TalkingFriendsApplication.debugMode = false;
		}
	}
}
