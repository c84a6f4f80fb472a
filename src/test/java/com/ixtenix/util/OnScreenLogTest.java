package com.ixtenix.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnScreenLogTest {

	@Test
	public void debugModeShowsHandledActionsFiveAtMost() {
		TalkingFriendsApplication.debugMode = true;
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			for (int i = 0; i < 7; i++) {
				Main.getStateManager().fireAction(-5);
			}
			shadowOf(Looper.getMainLooper()).idle();

			ViewGroup topLevel = main.findViewById(R.id.topLevel);
			TextView overlay = null;
			for (int i = 0; i < topLevel.getChildCount(); i++) {
				if (topLevel.getChildAt(i) instanceof TextView) {
					overlay = (TextView) topLevel.getChildAt(i);
				}
			}
			String[] lines = overlay.getText().toString().split("\n");
			assertEquals(5, lines.length);
			for (String line : lines) {
				assertTrue(line, line.endsWith("action -5"));
			}
		} finally {
			TalkingFriendsApplication.debugMode = false;
		}
	}
}
