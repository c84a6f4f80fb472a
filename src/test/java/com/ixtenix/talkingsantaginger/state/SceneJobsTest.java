/*
 * Robolectric tests that drive Main's scene and check what the engine played. They use the static
 * helpers of EngineTesting: played gives the list of lines such as "animation default" or "sound
 * intro", and count counts one line. waitFor and waitForLine wait for a condition or a line, and
 * idleFor moves the clock. Input comes from scene buttons, touches at the centre of TouchAreas
 * rectangles, fired actions and dialogs. After each test, settle waits until quiet holds, so
 * nothing still playing is counted by the next test.
 */
package com.ixtenix.talkingsantaginger.state;

import static com.ixtenix.engine.EngineTesting.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.android.vending.billing.InAppBillingClient;
import com.ixtenix.ads.AdTimer;
import com.ixtenix.engine.GameEngine;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.R;
import com.ixtenix.talkingsantaginger.TouchAreas;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

	@After
	public void settle() {
		waitFor(() -> quiet());
	}

	@Test
	public void startShowsTransitionIntroTransitionThenRefreshesHud() {
		Main main = start();
		List<String> played = played();
		// The first line played is the default animation.
		assertEquals("animation default", played.get(0));
		assertTrue(played.indexOf("sound intro") > played.indexOf("animation santa_app_start"));
		// The last default comes two lines after santa_app_start, e.g. santa_app_start, sound
		// intro, animation default: one line between the start animation and the return to
		// default.
		assertEquals(played.lastIndexOf("animation default"), played.indexOf("animation santa_app_start") + 2);
		assertTrue(main.getSharedPreferences("prefs", 0).contains("firstStartTs"));
		assertTrue(main.sceneHolder.hud.entered);
		assertTrue(main.findViewById(R.id.scene).isShown());
		assertTrue(main.findViewById(R.id.buttonTrain).isShown());
		assertNotNull(((android.widget.ImageView) main.findViewById(R.id.animationView)).getDrawable());
	}

	@Test
	public void sceneButtonsPlayWhistleGestureFireAndGift() {
		Main main = start();
		press(main, R.id.buttonTrain);
		// Before the train sound has played, a press on the train gives the undertoned whistle;
		// trainSoundRepeatsAndTapsLeadToGrab shows the plain whistle after it.
		assertEquals(1, count("sound train_undertoned_whistle"));

		press(main, R.id.buttonPaw);
		release(main, R.id.buttonPaw);
		// The gesture may be any of three animations, so the test waits for any line matching one
		// of them.
		waitFor(() -> played().stream().anyMatch(l -> l.matches("animation ginger_(beard|finger|nose_scratch)")));
		waitFor(() -> quiet());

		press(main, R.id.buttonFire);
		waitForLine("sound ginger_fire");
		sleep(3500);
		assertFalse("fire loops while held", quiet());
		release(main, R.id.buttonFire);
		waitFor(() -> quiet());

		press(main, R.id.buttonGift);
		waitForLine("sound ginger_gift");
		// A second gift press while the first is playing moves on to the loop sound.
		press(main, R.id.buttonGift);
		waitForLine("sound ginger_gift_loop");
	}

	@Test
	public void touchZonesSendTheirActionsFromTheMiddleOfTheirAreas() {
		Main main = start();
		// Touch zones are tried only after the full version is bought.
		buyFullVersion(main);
		tap(main, TouchAreas.tapArea);
		waitForLine("animation ginger_kicks");
		tap(main, TouchAreas.strokeArea);
		waitForLine("animation santa_tickling");
		// A drag of 40 px to the right from the swipe area's centre gives the right slap, 40 px to
		// the left the left slap, and 40 px down the face hit.
		swipe(main, TouchAreas.swipeArea, 40, 0);
		waitForLine("animation santa_slap_right");
		swipe(main, TouchAreas.swipeArea, -40, 0);
		waitForLine("animation santa_slap_left");
		swipe(main, TouchAreas.swipeArea, 0, 40);
		waitForLine("animation santa_face_hit");
		swipe(main, TouchAreas.sideSwipeArea, -40, 0);
		waitForLine("animation bell_swipe");
	}

	@Test
	public void idleBlinksOrYawnsAndTriggersAdOncePerInterval() {
		start();
		// AdTimer is a static singleton, so its last trigger time and requests are reset to keep
		// calls from earlier tests out of the count.
		AdTimer.getInstance().lastTriggerTime = 0;
		AdTimer.getInstance().requests.clear();
		idleFor(GameEngine.IDLE_DELAY + 100);
		waitFor(() -> played().stream().anyMatch(l -> l.matches("animation (santa_blink|ginger_blink|santa_yawn)")));
		// Action -3 after an idle period gives exactly one trigger request.
		action(-3);
		assertEquals(1, AdTimer.getInstance().requests.stream().filter(r -> r.startsWith("trigger")).count());
	}

	@Test
	public void pausingDialogHoldsTheTrainAndIdleSoundsUntilAnswered() {
		Main main = start();
		// Dialog -18 opens as an AlertDialog with a positive button.
		AlertDialog info = (AlertDialog) main.openDialog(-18, null);
		// Idle periods are repeated until a yawn animation plays, and the test fails after ten.
		for (int idle = 0; count("animation santa_yawn") == 0; idle++) {
			assertTrue(idle < 10);
			idleFor(GameEngine.IDLE_DELAY + 100);
			waitFor(() -> quiet());
		}
		// During 13.1 s with the dialog open, neither the yawn nor the train is heard, though the
		// yawn animation did run.
		idleFor(13100);
		assertEquals(0, count("sound santa_yawn"));
		assertEquals(0, count("sound train"));

		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> quiet());
		// Once the dialog is answered, the train sound comes within the next 13.1 s.
		idleFor(13100);
		waitForLine("sound train");
	}

	@Test
	public void trainSoundRepeatsAndTapsLeadToGrab() {
		Main main = start();
		idleFor(13100);
		waitForLine("sound train");
		press(main, R.id.buttonTrain);
		// Two quick presses give one whistle only.
		press(main, R.id.buttonTrain);
		assertEquals(1, count("sound train_whistle"));
		assertEquals(0, count("sound train_undertoned_whistle"));

		buyFullVersion(main);
		// Action 10 is fired up to six times, each followed by waiting until quiet, until the grab
		// animation appears.
		for (int kick = 0; kick < 6 && count("animation santa_grab") == 0; kick++) {
			action(10);
			waitFor(() -> quiet());
			sleep(100);
		}
		waitForLine("animation santa_grab");
	}

	@Test
	public void secondPostcardKeepsTheTrainSoundPausedUntilItEnds() {
		Main main = start();
		press(main, R.id.buttonPostcard);
		waitForLine("animation santa_ginger_postcard");
		press(main, R.id.buttonPostcard);
		waitFor(() -> count("animation santa_ginger_postcard") == 2);
		// The second postcard was pressed while the first one was playing; for 13.1 s after, no
		// train sound plays.
		idleFor(13100);
		assertEquals(0, count("sound train"));

		waitFor(() -> quiet());
		// Once the postcards are over, the train sound comes back within 13.1 s.
		idleFor(13100);
		assertTrue(count("sound train") > 0);
	}

	@Test(expected = IllegalStateException.class)
	public void unknownActionThrows() {
		start();
		action(99);
	}

	private static void press(Main main, int id) {
		touch(main.findViewById(id), MotionEvent.ACTION_DOWN, 1, 1);
	}

	private static void release(Main main, int id) {
		touch(main.findViewById(id), MotionEvent.ACTION_UP, 1, 1);
	}

	/** Touches the window as a finger would, at the centre of the scene's area moved by dx, dy. */
	private static void touchArea(Main main, RectF area, int action, float dx, float dy) {
		// The area is in fractions of the scene's size: with the scene at window x 0 and 800 px
		// wide, centerX 0.5 and dx 40 give x = 440. The event goes to the decor view so that it
		// passes the whole window hierarchy like a real touch.
		View scene = main.findViewById(R.id.scene);
		int[] at = new int[2];
		scene.getLocationInWindow(at);
		touch(main.getWindow().getDecorView(), action, at[0] + area.centerX() * scene.getWidth() + dx,
				at[1] + area.centerY() * scene.getHeight() + dy);
	}

	private static void tap(Main main, RectF area) {
		touchArea(main, area, MotionEvent.ACTION_DOWN, 0, 0);
		touchArea(main, area, MotionEvent.ACTION_UP, 0, 0);
	}

	/**
	 * Down at the centre, then move and up at the offset, so the whole drag is dx, dy.
	 */
	private static void swipe(Main main, RectF area, float dx, float dy) {
		touchArea(main, area, MotionEvent.ACTION_DOWN, 0, 0);
		touchArea(main, area, MotionEvent.ACTION_MOVE, dx, dy);
		touchArea(main, area, MotionEvent.ACTION_UP, dx, dy);
	}

	/** Features unlock only through a paid full-version purchase, which this test's own call allows. */
	private static void buyFullVersion(Main main) {
		// Paid answers are switched off again straight after the purchase is started, so later
		// purchases end unpaid; waitFor then holds until Main reports the full version.
		InAppBillingClient.setAnswerPaid(true);
		main.getPurchaseManager().startPurchase(main.dialogManager.inAppBillingIdUpgrade);
		InAppBillingClient.setAnswerPaid(false);
		waitFor(() -> main.isFullVersion());
	}
}
