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
		action(1); action(17);
		waitFor(() -> quiet());
		action(1);
		sleep(2000);
		System.out.println("FINGER? " + played() + " quiet=" + quiet());
		action(17);
		waitFor(() -> quiet());
	}
}
