/*
 * Robolectric tests that drive the on-screen buttons of Main. Each test builds the activity
 * through start, with preferences written first so Main reads them during setup. It then sends raw
 * touch events or clicks and runs the main looper. It checks visibility, the recorder drawable,
 * the title of the latest dialog or the next started intent. GameEngine, VideoSharingGallery and
 * MainProxy.notifications are static singletons that outlive a single test, so a test that adds to
 * them clears them again.
 */
package com.ixtenix.talkingsantaginger.scene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.talkingfriends.MsgElt;
import com.ixtenix.talkingfriends.gui.ChildmodePopupView;
import com.ixtenix.talkingfriends.gui.view.videosharinggallery.VideoSharingGallery;
import com.ixtenix.talkingfriends.gui.view.videosharinggallery.VideoSharingGalleryObject;
import com.ixtenix.talkingfriends.recording.VideoRecorder;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.R;
import com.ixtenix.util.ChildmodeNotification;
import com.ixtenix.util.NotificationPopup;
import com.ixtenix.util.PopupListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HudButtonsTest {

	/**
	 * Settings come as alternating key and value, so start("galleryUrl", url) writes one string
	 * into the "settings" preferences. An odd count throws ArrayIndexOutOfBoundsException at
	 * settings[i + 1]. Everything is committed before the activity is built, because setup runs
	 * create and resume, which read these values.
	 */
	private static Main start(String... settings) {
		Context app = RuntimeEnvironment.getApplication();
		// no push or child mode question at start
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putBoolean("askedNotifications", true).putBoolean("childMode", false).commit();
		for (int i = 0; i < settings.length; i += 2) {
			app.getSharedPreferences("settings", 0).edit().putString(settings[i], settings[i + 1]).commit();
		}
		// setup takes the activity through create, start, resume and visible; idle then runs the
		// work those steps posted.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		return main;
	}

	/**
	 * Runs the tasks already due on the main looper without moving the clock; delayed tasks need
	 * idleFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A down and an up at (1, 1) reach the view's touch handling, unlike performClick, which only
	 * calls the click listener.
	 */
	private static void tap(Main main, int id) {
		View view = main.findViewById(id);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/**
	 * With no active network info the ConnectivityManager reports no connection, which is what
	 * makes the buttons show their offline dialog.
	 */
	private static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Robolectric remembers which resource a drawable was loaded from, so the recorder button's
	 * state can be compared with R.drawable ids.
	 */
	private static int image(Main main) {
		return shadowOf(((ImageView) main.findViewById(R.id.recorderButton)).getDrawable()).getCreatedFromResId();
	}

	private static String latestTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void recorderButtonTogglesRecordingWithCounter() {
		Main main = start();
		VideoRecorder recorder = GameEngine.getInstance().recorder;
		tap(main, R.id.recorderButton);
		assertTrue(recorder.isRecording());
		assertEquals(View.VISIBLE, main.findViewById(R.id.recorderCounterView).getVisibility());
		// Moving the clock by 3000 ms runs the counter's delayed updates; the text is minutes and
		// two-digit seconds, so 3 s reads "0:03".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("0:03", ((TextView) main.findViewById(R.id.recorderCounterText)).getText().toString());
		assertEquals(R.drawable.button_rec2, image(main));
		tap(main, R.id.recorderButton);
		assertFalse(recorder.isRecording());
		assertEquals(1, recorder.takes.size());
		assertEquals(View.GONE, main.findViewById(R.id.recorderCounterView).getVisibility());
		assertEquals(R.drawable.button_rec0, image(main));
		// the postcard stops a take without keeping it
		recorder.start();
		// stop(false, false) ends the running take, returns true and leaves takes at 1.
		assertTrue(recorder.stop(false, false));
		// With nothing recording, a second stop returns false.
		assertFalse(recorder.stop(false, false));
		assertEquals(1, recorder.takes.size());
	}

	@Test
	public void galleryButtonOpensLocalGalleryAndClearsBadge() {
		Main main = start();
		// One clip in the gallery list is what lets the gallery button show; without it the button
		// stays GONE, as withoutSettingsOnlyRecorderAndInfoShow checks.
		VideoSharingGallery.getInstance().topGalleryList.add(new VideoSharingGalleryObject("1", "Clip"));
		main.getSharedPreferences("prefs", 0).edit().putString("videoGalleryBadge", "2").commit();
		// The badge count was written after start, so the HUD has to be refreshed to read it.
		main.sceneHolder.refreshHud();
		TextView badge = (TextView) main.findViewById(R.id.videoSharingGalleryButtonBadge);
		assertEquals(View.VISIBLE, main.findViewById(R.id.videoSharingGalleryButton).getVisibility());
		assertEquals("2", badge.getText().toString());
		tap(main, R.id.videoSharingGalleryButton);
		assertEquals("Video gallery", latestTitle());
		assertEquals(View.GONE, badge.getVisibility());
		// Opening the gallery stores an empty string rather than removing the key; a removed key
		// would give the default null here.
		assertEquals("", main.getSharedPreferences("prefs", 0).getString("videoGalleryBadge", null));
		// the gallery pauses the sound while it is open; back closes it and the sound goes on
		assertTrue(main.isAppSoftPaused() && GameEngine.getInstance().soundPlayer.paused);
		// Back on the dialog closes the gallery, which must resume both Main and the sound player.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
		assertFalse(main.isAppSoftPaused() || GameEngine.getInstance().soundPlayer.paused);
		// The list belongs to a static singleton, so the clip would otherwise still be there in
		// later tests.
		VideoSharingGallery.getInstance().topGalleryList.clear();
	}

	@Test
	public void galleryButtonOpensRemoteGalleryOnlineAndOfflineDialog() {
		// With a galleryUrl setting the button opens that address in another activity instead of
		// the local gallery dialog.
		Main main = start("galleryUrl", "http://localhost:8080/gallery");
		tap(main, R.id.videoSharingGalleryButton);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("http://localhost:8080/gallery", intent.getDataString());
		offline();
		tap(main, R.id.videoSharingGalleryButton);
		assertEquals("No connection", latestTitle());
	}

	@Test
	public void infoButtonOpensAbout() {
		Main main = start();
		tap(main, R.id.buttonInfo);
		assertEquals("About", latestTitle());
	}

	@Test
	public void gridButtonShowsOfflineDialogWhenGridCached() {
		// The cached grid goes into the "grid" preferences before start, so the grid button
		// already shows when the HUD is first built.
		RuntimeEnvironment.getApplication().getSharedPreferences("grid", 0).edit().putString("cachedGrid", "[]").commit();
		Main main = start("gridEnabled", "true");
		assertEquals(View.VISIBLE, main.findViewById(R.id.gridButtonLayout).getVisibility());
		offline();
		tap(main, R.id.gridButtonLayout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No connection", latestTitle());
	}

	@Test
	public void updatePromptHidesAfterTenSecondsAndTapOpensUpdate() throws Exception {
		Main main = start("updateUrl", "http://localhost:8080/update");
		// updateAppView is private in MainHudController, so it is read by reflection from the
		// activity's hud.
		java.lang.reflect.Field field = MainHudController.class.getDeclaredField("updateAppView");
		field.setAccessible(true);
		View prompt = (View) field.get(main.sceneHolder.hud);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		// The prompt is visible at start and is gone once the clock has moved 10 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.GONE, prompt.getVisibility());
		// performClick calls the listener even on a GONE view, so the tap still opens the update
		// address and finishes Main.
		prompt.performClick();
		assertEquals("http://localhost:8080/update", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void childModeLaterShowsBubbleAndHidesButtons() {
		Main main = start("gridEnabled", "true");
		// Child mode is switched on after start, so updateChildModeState must be called to apply
		// it to the HUD.
		main.getPreferences().edit().putBoolean("childMode", true).commit();
		main.updateChildModeState();
		idle();
		// The last ChildmodePopupView among topLevel's children is taken; if there is none, popup
		// stays null and the next assertion throws NullPointerException.
		ChildmodePopupView popup = null;
		android.view.ViewGroup top = (android.view.ViewGroup) main.findViewById(R.id.topLevel);
		for (int i = 0; i < top.getChildCount(); i++) {
			if (top.getChildAt(i) instanceof ChildmodePopupView) {
				popup = (ChildmodePopupView) top.getChildAt(i);
			}
		}
		assertEquals(View.VISIBLE, popup.bubbleView.getVisibility());
		// child mode: no recorder, no gallery, no grid without a cached one; info always
		assertEquals(View.GONE, main.findViewById(R.id.recorderButton).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.videoSharingGalleryButton).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.gridButtonLayout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttonInfo).getVisibility());
	}

	@Test
	public void withoutSettingsOnlyRecorderAndInfoShow() {
		Main main = start();
		assertEquals(View.VISIBLE, main.findViewById(R.id.recorderButton).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttonInfo).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.videoSharingGalleryButton).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.gridButtonLayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.videoSharingGalleryButtonBadge).getVisibility());
	}

	@Test
	public void popupsShowOneAtATimeWhileAttached() {
		Main main = start();
		android.view.ViewGroup top = (android.view.ViewGroup) main.findViewById(R.id.topLevel);
		// The child count before any popup is the baseline; each shown popup adds exactly one view
		// at that index.
		int children = top.getChildCount();
		popup(main, "+5");
		popup(main, "+7");
		idle();
		// Two popups were queued, but only one view was added, so the second waits.
		assertEquals(children + 1, top.getChildCount());
		View shown = top.getChildAt(children);
		assertEquals("+5", ((TextView) shown.findViewById(R.id.popupAmount)).getText().toString());
		// A single ACTION_DOWN on the shown popup dismisses it, and the queued "+7" then takes the
		// same place.
		shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
		assertEquals("+7", ((TextView) top.getChildAt(children).findViewById(R.id.popupAmount)).getText().toString());
		// Detaching the shared queue removes the shown popup view.
		com.ixtenix.talkingfriends.MainProxy.notifications.detach();
		assertEquals(children, top.getChildCount());
	}

	@Test
	public void popupsShownAgainKeepOneViewEachAndExpireUntouched() throws InterruptedException {
		Main main = start();
		android.view.ViewGroup top = (android.view.ViewGroup) main.findViewById(R.id.topLevel);
		int children = top.getChildCount();
		NotificationPopup reward = new NotificationPopup(main, false);
		reward.addMessage(MsgElt.MessageType.REWARD_BUBBLE, R.drawable.wardrobe_reward_coins, "+5", null);
		List<String> heard = new ArrayList<>();
		// Both popups get the same listener and are shown twice, 1 s apart; the second show adds
		// no further view, so two popups give two views.
		for (NotificationPopup popup : new NotificationPopup[] { reward, new ChildmodeNotification(main).addChildmodeBubble() }) {
			popup.listener = new PopupListener() {
				@Override
				public void onTapped() {
					heard.add("tapped");
				}

				@Override
				public void onExpired() {
					heard.add("expired");
				}
			};
			popup.show();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			popup.show();
			idle();
		}
		assertEquals(children + 2, top.getChildCount());
		// the popups time their showing by the wall clock: an expiry counts after 3 s
		Thread.sleep(3100);
		// After the sleep, moving the looper clock 10 s lets both popups expire untouched; each
		// reports expired once and never tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(children, top.getChildCount());
		assertEquals(List.of("expired", "expired"), heard);
	}

	/**
	 * Builds a coin reward bubble with the given amount text, marks it enabled and hands it to the
	 * shared MainProxy.notifications queue.
	 */
	private static com.ixtenix.util.NotificationPopup popup(Main main, String amount) {
		com.ixtenix.util.NotificationPopup popup = new com.ixtenix.util.NotificationPopup(main, false);
		popup.addMessage(com.ixtenix.talkingfriends.MsgElt.MessageType.REWARD_BUBBLE, R.drawable.wardrobe_reward_coins, amount, null);
		popup.enabled = true;
		com.ixtenix.talkingfriends.MainProxy.notifications.show(popup);
		return popup;
	}
}
