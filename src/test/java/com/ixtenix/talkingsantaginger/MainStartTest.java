package com.ixtenix.talkingsantaginger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixtenix.engine.EngineTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

	@Test
	public void startPlaysTheIntroAndShowsTheScene() {
		Main main = EngineTesting.start();

		assertTrue(EngineTesting.played().contains("animation santa_app_start"));
		assertTrue(EngineTesting.played().contains("sound intro"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.scene).getVisibility());
		assertTrue(main.findViewById(R.id.buttonTrain).isShown());
		assertTrue(main.sceneHolder.hud.entered);
		assertTrue(main.sceneHolder.primary.started);
	}
}
