/*
 * Starts the app under Robolectric and checks engine rules through the GameEngine log lines: what
 * fired actions play, when a new animation replaces the current one, and when the train sound
 * fires. Each test starts Main through EngineTesting and drives it by actions or by direct plays,
 * then waits in real time for the expected lines. The @After waits for the player to go quiet, so
 * the next test starts from rest.
 */
package com.ixtenix.engine;

import static com.ixtenix.engine.EngineTesting.*;
import static org.junit.Assert.*;

import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.action.idle.SantaYawnIdle;
import com.ixtenix.talkingsantaginger.action.reaction.GingerHeadShake;
import com.ixtenix.talkingsantaginger.actions.SantaGrabAction;
import com.ixtenix.talkingsantaginger.actions.touch.GingerKicksAction;
import com.ixtenix.talkingsantaginger.actions.touch.SantaFaceHitAction;
import com.ixtenix.talkingsantaginger.state.MainState;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	@After
	public void settle() {
		waitFor(() -> quiet());
	}

	@Test
	public void idlePickerPlaysOneRoundByWeights() {
		start();
		// The exact 2/2/1 split holds only if five draws use up one round in proportion to the
		// weights, rather than drawing each one independently.
		for (int i = 0; i < 5; i++) {
			action(-3);
		}
		waitFor(() -> count("animation santa_blink") + count("animation ginger_blink") + count("animation santa_yawn") == 5);
		assertEquals(2, count("animation santa_blink"));
		assertEquals(2, count("animation ginger_blink"));
		assertEquals(1, count("animation santa_yawn"));
	}

	@Test
	public void lockedFeaturesFallBackToTickle() {
		start();
		// None of these four actions may play a slap, face-hit or kick animation, and a tickle
		// must appear.
		for (int action : new int[] { 6, 7, 8, 10 }) {
			action(action);
		}
		waitForLine("animation santa_tickling");
		waitFor(() -> quiet());
		for (String line : played()) {
			assertFalse(line, line.matches("animation (santa_slap_.*|santa_face_hit|ginger_kicks)"));
		}
	}

	@Test
	public void grabNeedsThreeToFiveCountedTaps() {
		MainState state = start().mainState;
		// Two counted taps are below the range, so action 15 must not grab; the 300 ms sleep gives
		// a grab time to show if one started. Three more taps make five, and then it must grab.
		state.incrementTaps();
		state.incrementTaps();
		action(15);
		sleep(300);
		assertEquals(0, count("animation santa_grab"));
		for (int i = 0; i < 3; i++) {
			state.incrementTaps();
		}
		action(15);
		waitForLine("animation santa_grab");
	}

	@Test
	public void newAnimationReplacesOnlyInterruptibleOfNoHigherPriority() {
		start();
		SantaGrabAction grab = play(new SantaGrabAction(), "santa_grab");
		// A head shake started over a running grab must not cancel the grab.
		new GingerHeadShake().playAnimation();
		waitForLine("animation ginger_head_shake");
		assertFalse(grab.cancelled);

		SantaYawnIdle yawn = play(new SantaYawnIdle(), "santa_yawn");
		// Kicks started over a yawn leave the yawn uncancelled, and the kicks line is logged after
		// the yawn's.
		new GingerKicksAction().playAnimation();
		waitForLine("animation ginger_kicks");
		assertFalse(yawn.cancelled);
		List<String> played = played();
		assertTrue(played.indexOf("animation ginger_kicks") > played.indexOf("animation santa_yawn"));

		waitFor(() -> quiet());
		// Waiting for quiet first means the second grab runs alone, and this time a face hit does
		// cancel it.
		SantaGrabAction second = play(new SantaGrabAction(), "santa_grab");
		new SantaFaceHitAction().playAnimation();
		waitForLine("animation santa_face_hit");
		assertTrue(second.cancelled);
	}

	@Test
	public void triggerPassesOnlyTheFirstPlay() {
		start();
		SantaFaceHitAction hit = play(new SantaFaceHitAction(), "santa_face_hit");
		// Playing the running action again enters it a second time (enterCount 2) but logs no
		// second animation line.
		hit.playAnimation();
		waitFor(() -> quiet());
		assertEquals(1, count("animation santa_face_hit"));
		assertEquals(2, hit.enterCount);
	}

	@Test
	public void trainSoundWaitsUntilEveryPauseIsPopped() {
		Main main = start();
		// Two pushes and one pop leave one pause standing. idleFor moves the looper clock on by
		// 13.1 s, so a scheduled train sound would fall due, yet none may play until the last pop.
		main.mainState.pushPause();
		main.mainState.pushPause();
		main.mainState.popPause();
		idleFor(13100);
		assertEquals(0, count("sound train"));
		main.mainState.popPause();
		idleFor(13100);
		assertTrue(count("sound train") > 0);
	}

	/**
	 * This returns only once the line count for this animation has grown, so the caller acts on an
	 * animation that has really started. Counting before the call keeps earlier plays of the same
	 * name from ending the wait.
	 */
	private static <T extends com.ixtenix.common.AnimationAction> T play(T action, String name) {
		int before = count("animation " + name);
		action.playAnimation();
		waitFor(() -> count("animation " + name) > before);
		return action;
	}
}
