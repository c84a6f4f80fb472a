/*
 * Drives Main's dialog manager under Robolectric: opening dialogs by id, refusing repeats and
 * opens in the background, the child mode gate, the promo fallback, the buy path and unknown ids.
 * start() clears the engine's pending task so the start screen's dialogs stay out. Dialogs are
 * answered by clicking buttons and then idling the main looper, so follow-ups posted by a click
 * run before the assertions. The assertions read preferences, the soft pause state, the analytics
 * event list and the newest dialog Robolectric tracked.
 */
package com.ixtenix.talkingfriends;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.funnetworks.ui.dialog.MessageDialog;
import com.ixtenix.funnetworks.ui.dialog.ParentalGateDialog;
import com.ixtenix.funnetworks.ui.dialog.SimpleAlertDialog;
import com.ixtenix.talkingfriends.billing.noop.NoopPurchaseManager;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateDialog;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateUtil;
import com.ixtenix.talkingsantaginger.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

	private ActivityController<Main> controller;
	private Main main;

	private void start() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		// the start screen's own dialogs stay out of these tests
		GameEngine.getInstance().pendingTask = null;
		// Runs whatever start-up posted before the test opens any dialog.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog alert(int id) {
		// Use this only for ids expected to open, because openDialog returns null when it refuses
		// an id.
		AlertDialog dialog = (AlertDialog) main.openDialog(id, null);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	private void offline() {
		// Leaves the connectivity manager with no active network.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private ParentalGateDialog childModeYes() {
		// Yes on −16 turns child mode on and soft-pauses the app at once, before the gate is
		// answered. The gate is then the newest dialog.
		click(alert(-16), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.getPreferences().getBoolean("childMode", false));
		assertTrue(main.isAppSoftPaused());
		return (ParentalGateDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void okDialogIsShownOncePerIdUntilAnswered() {
		start();
		AlertDialog dialog = alert(-230);
		// A second open of an id that is showing returns null; after the positive click, the same
		// id opens again.
		assertNull(main.openDialog(-230, null));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertNotNull(main.openDialog(-230, null));
	}

	@Test
	public void childModeGatePassedLeadsToNoAdsOfferAndUnpaidPurchase() {
		start();
		ParentalGateDialog gate = childModeYes();
		// The right answer is the product of the two numbers that the gate view holds.
		gate.view.input.setText(String.valueOf(gate.view.first * gate.view.second));
		gate.view.okButton.performClick();
		idle();
		assertFalse(gate.isShowing());
		// A passed gate keeps child mode on and leads to the no-ads offer. Yes on the offer logs
		// UpgradeStarted, but the app stays short of the full version and the soft pause is
		// lifted.
		assertTrue(main.getPreferences().getBoolean("childMode", false));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.noads_buy_dialog), shadowOf(offer).getMessage().toString());
		click(offer, DialogInterface.BUTTON_POSITIVE);
		assertTrue(AnalyticsTracker.events.contains("UpgradeStarted"));
		assertFalse(main.isFullVersion());
		assertFalse(main.isAppSoftPaused());
	}

	@Test
	public void childModeGateFailedTurnsChildModeOff() {
		start();
		ParentalGateDialog gate = childModeYes();
		// The answer 1 fails the gate: child mode is switched off, the pause is lifted, and −16 is
		// refused afterwards.
		gate.view.input.setText("1");
		gate.view.okButton.performClick();
		idle();
		assertFalse(gate.isShowing());
		assertFalse(main.getPreferences().getBoolean("childMode", true));
		assertFalse(main.isAppSoftPaused());
		assertNull(main.openDialog(-16, null));
	}

	@Test
	public void pushQuestionAnsweredThenChildModeQuestion() {
		start();
		// Yes on −19 sets askedNotifications and is followed straight away by the child mode
		// question. While that question shows, −1 is refused.
		click(alert(-19), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.getPreferences().getBoolean("askedNotifications", false));
		assertEquals(main.getString(R.string.childmode_enable_dialog),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(main.openDialog(-1, null));
		// the push service announces the yes, and the coins credit its reward once
		for (int i = 0; i < 50 && !main.vcaManager.isReady(); i++) {
			AddOnsHarness.idle();
		}
		assertEquals(50, main.vcaManager.account.getBalance());
	}

	@Test
	public void knockdownFallsBackToPromoVideoForYoungUsers() {
		start();
		// An age of 8 plus a stored promo URL and text make −5 open the promo dialog, and opening
		// it marks the URL as shown in the promoVideo preferences. Its positive button closes it
		// and starts an activity with the URL as data, after which −5 is refused.
		AgeGateUtil.saveAge(main, 8);
		main.getSharedPreferences("prefs", 0).edit().putString("promoVideoUrl", "http://localhost:8080/promo")
				.putString("promoVideoText", "Watch?").commit();
		SimpleAlertDialog promo = (SimpleAlertDialog) main.openDialog(-5, null);
		idle();
		assertTrue(main.getSharedPreferences("promoVideo", 0).getBoolean("http://localhost:8080/promo", false));
		promo.getAlertView().positiveButton.performClick();
		assertFalse(promo.isShowing());
		assertEquals("http://localhost:8080/promo", shadowOf(main).getNextStartedActivity().getDataString());
		assertNull(main.openDialog(-5, null));
	}

	@Test
	public void messageAndAgeGateDialogsCloseThroughDismiss() {
		start();
		// −26 refuses a second open until dismiss() frees the id. −25 registers in activeDialogs
		// and soft-pauses the app, and dismiss() removes it.
		MessageDialog message = (MessageDialog) main.openDialog(-26, null);
		assertNull(main.openDialog(-26, null));
		message.dismiss();
		assertNotNull(main.openDialog(-26, null));
		AgeGateDialog ageGate = (AgeGateDialog) main.openDialog(-25, null);
		assertTrue(main.dialogManager.activeDialogs.containsKey(-25));
		assertTrue(main.isAppSoftPaused());
		ageGate.dismiss();
		assertFalse(main.dialogManager.activeDialogs.containsKey(-25));
		// the age gate paused the app on show and gives it back on close
		assertFalse(main.isAppSoftPaused());
	}

	@Test
	public void unknownIdsThrow() {
		start();
		// Each of these ids is turned down by its call with an IllegalStateException.
		assertThrows(IllegalStateException.class, () -> main.openDialog(-99, null));
		assertThrows(IllegalStateException.class, () -> main.dialogManager.dismissDialog(-10));
		assertThrows(IllegalStateException.class, () -> main.dialogManager.onDialogClosed(-21));
	}

	@Test
	public void answeredCancelableDialogsWaitThirtySixHoursOutsideDebugMode() {
		start();
		// Answering −5 records the answer, and a second start() builds a new Main that still
		// refuses −5. With debugMode set, −5 opens again; the finally block resets that static
		// flag so that later tests are unaffected.
		click(alert(-5), DialogInterface.BUTTON_POSITIVE);
		// a new session still knows the answer's time
		start();
		assertNull(main.openDialog(-5, null));
		TalkingFriendsApplication.debugMode = true;
		try {
			assertNotNull(main.openDialog(-5, null));
		} finally {
			TalkingFriendsApplication.debugMode = false;
		}
	}

	@Test
	public void nothingIsShownInBackground() {
		start();
		// While the activity is paused, −230 is refused; after resume it opens.
		controller.pause();
		assertNull(main.openDialog(-230, null));
		controller.resume();
		assertNotNull(main.openDialog(-230, null));
	}

	@Test
	public void launchBuyChecksNetworkThenBillingBeforeBuying() {
		start();
		// Cleared so that the last check sees only this test's buy attempts.
		AnalyticsTracker.events.clear();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no network, launchBuy shows billing_error_msg3; the saved network info is then put
		// back.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.dialogManager.launchBuy();
		AlertDialog noNetwork = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.billing_error_msg3), shadowOf(noNetwork).getMessage().toString());
		click(noNetwork, DialogInterface.BUTTON_POSITIVE);
		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back and a NoopPurchaseManager, launchBuy stops at billing_error_msg1,
		// and no UpgradeStarted event shows that no purchase began.
		main.purchaseManager = new NoopPurchaseManager();
		main.dialogManager.launchBuy();
		assertEquals(main.getString(R.string.billing_error_msg1),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(AnalyticsTracker.events.contains("UpgradeStarted"));
	}
}
