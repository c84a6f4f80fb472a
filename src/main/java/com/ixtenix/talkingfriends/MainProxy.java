/*
 * Base activity holding app-wide state. onCreate registers it with the application and subscribes
 * it to three events on its own bus. onResume and onPause forward the lifecycle to the registered
 * DialogBase objects. Soft pause, background and foreground are flags set here and read elsewhere.
 */
package com.ixtenix.talkingfriends;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.funnetworks.ui.UiAdapter;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseResult;
import com.ixtenix.talkingfriends.event.EventDispatcher;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.util.NotificationQueue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Base of the main activity: event bus, dialogs, purchases, soft pause and the preferences that
 * the shared talking-friends code reads.
 */
public abstract class MainProxy extends Activity implements EventListener {

	/**
	 * Static, so one queue is shared by every instance of this activity in the process.
	 */
	public static NotificationQueue notifications = new NotificationQueue();

	public EventDispatcher eventBus = new EventDispatcher();

	/**
	 * Bound to the main looper, so runOnMainThread always runs its job on the UI thread, even when
	 * called from it, after the current message.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());

	public boolean inBackground;

	public Object billingHelper;

	public DialogManager dialogManager;

	protected PurchaseManager purchaseManager;

	/** The sharing list that is open, which event -26 closes. */
	public UiAdapter sharingList;

	/**
	 * A LinkedHashSet keeps insertion order and drops duplicates, so a dialog added twice is
	 * paused and resumed once.
	 */
	private final Set<DialogBase> activeDialogs = new LinkedHashSet<DialogBase>();

	private final AnalyticsTracker tracker = new AnalyticsTracker();

	private boolean softPaused;

	private boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TalkingFriendsApplication.setMainProxy(this);
		// These subscriptions match the branches of onEvent; -202 is the purchase result cast
		// there.
		eventBus.addListener(-202, this);
		eventBus.addListener(-9, this);
		eventBus.addListener(-26, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		inBackground = false;
		resumed = true;
		// Iterates a copy, so a dialog can remove itself from the set inside its resume or pause
		// hook.
		for (DialogBase dialog : new ArrayList<DialogBase>(activeDialogs)) {
			dialog.onResumeEvent();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		inBackground = true;
		resumed = false;
		for (DialogBase dialog : new ArrayList<DialogBase>(activeDialogs)) {
			dialog.onPauseEvent();
		}
	}

	/**
	 * -9 (no network) shows the connection-error dialog, -26 closes the sharing list, and a
	 * purchased full-version product is remembered in the preferences.
	 */
	@Override
	public void onEvent(int eventId, Object data) {
		if (eventId == -9) {
			openDialog(-9, null);
			return;
		}
		if (eventId == -26) {
			if (sharingList != null) {
				sharingList.close();
			}
			return;
		}
		// Any event other than -9 and -26 is taken to be a purchase result; -202 is the only other
		// subscription.
		PurchaseResult result = (PurchaseResult) data;
		if (result.state == PurchaseResult.PurchaseState.PURCHASED
				&& result.productId.equals(dialogManager.inAppBillingIdUpgrade)) {
			getPreferences().edit().putBoolean("fullVersion", true).commit();
		}
	}

	public Dialog openDialog(int dialogId, Dialog dialog) {
		return dialogManager.showDialog(dialogId, dialog);
	}

	public void addActiveDialog(DialogBase dialog) {
		activeDialogs.add(dialog);
	}

	public void removeActiveDialog(DialogBase dialog) {
		activeDialogs.remove(dialog);
	}

	public void fireEvent(int eventId, Object data) {
		eventBus.fireEvent(eventId, data);
	}

	public static long getMemoryLimit() {
		return Runtime.getRuntime().maxMemory();
	}

	public SharedPreferences getPreferences() {
		return getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
	}

	public String getPreferencesName() {
		// For package p the file is "p_preferences", the name Android uses for the default shared
		// preferences.
		return getPackageName() + "_preferences";
	}

	public PurchaseManager getPurchaseManager() {
		return purchaseManager;
	}

	public AnalyticsTracker getTracker() {
		return tracker;
	}

	public boolean isAppSoftPaused() {
		return softPaused;
	}

	public boolean isFullVersion() {
		// Nothing here clears the flag, so once a purchase sets it, it stays true.
		return getPreferences().getBoolean("fullVersion", false);
	}

	public boolean isInBackground() {
		return inBackground;
	}

	public boolean isMainActivityInForeground() {
		// True only between onResume and onPause. Unlike inBackground, it is also false before the
		// first onResume.
		return resumed;
	}

	public void runOnMainThread(Runnable runnable) {
		handler.post(runnable);
	}

	public void softPause() {
		// Only records the flag; callers must check isAppSoftPaused themselves.
		softPaused = true;
	}

	public void softResume() {
		softPaused = false;
	}

	/** Opens the newsletter sign-up page named in the settings. */
	public void startNewsletterSubscription() {
		// Like the status URL, this relies on serverBaseUrl ending in a slash. If no app can view
		// the link, startActivity throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(TalkingFriendsApplication.getSetting("serverBaseUrl") + "newsletter")));
	}

	/** Child mode changed: the main activity refreshes what depends on it. */
	public abstract void updateChildModeState();
}
