package com.ixtenix.scratch;

import static com.ixtenix.engine.EngineTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.ixtenix.talkingsantaginger.Main;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchPostcardTest {
	@Test
	public void postcard() {
		Main main = start();
		action(4);
		waitForLine("sound camera_flash");
		long t = System.currentTimeMillis();
		waitFor(() -> quiet());
		System.out.println("POSTCARD took " + (System.currentTimeMillis() - t) + " " + played());
		System.out.println("POSTCARD intent " + shadowOf(main).getNextStartedActivity());
		for (int i = 0; i < 3 && count("animation ginger_finger") == 0; i++) {
			int n = played().size();
			action(1);
			waitFor(() -> played().size() > n);
			if (count("animation ginger_finger") > 0) break;
			action(17);
			waitFor(() -> quiet());
		}
		sleep(2000);
		System.out.println("FINGER " + played() + " quiet=" + quiet());
		action(17);
		long t2 = System.currentTimeMillis();
		waitFor(() -> quiet());
		System.out.println("FINGER ended after " + (System.currentTimeMillis() - t2));
	}
}
