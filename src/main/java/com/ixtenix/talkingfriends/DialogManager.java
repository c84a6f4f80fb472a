/*
 * Shows, tracks and closes the app's dialogs, each picked by a negative integer ID. showDialog
 * builds or takes a dialog for the ID and sets the shared cancelable and pauseOnShow flags. It
 * then applies a cool-down to dialogs still marked cancelable, soft-pauses the main proxy if
 * needed and records the dialog in activeDialogs. dismissDialog and onDialogClosed later remove
 * the dialog and decide whether to soft-resume. The cancelable field is one value shared by all
 * calls: showDialog resets it, and dismissDialog reads it to stamp the answer time and then clears
 * it. launchBuy runs the network and billing checks through showDialog before a purchase, so
 * inAppBillingIdUpgrade must be set first.
 */
package com.ixtenix.talkingfriends;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.funnetworks.push.PushHandler;
import com.ixtenix.funnetworks.ui.PendingDialog;
import com.ixtenix.funnetworks.ui.dialog.BaseDialog;
import com.ixtenix.funnetworks.ui.dialog.MessageDialog;
import com.ixtenix.funnetworks.ui.dialog.O7AlertDialogView;
import com.ixtenix.funnetworks.ui.dialog.O7ParentalGateDialogView;
import com.ixtenix.funnetworks.ui.dialog.ParentalGateDialog;
import com.ixtenix.funnetworks.ui.dialog.SimpleAlertDialog;
import com.ixtenix.talkingfriends.gui.dialog.ConfirmDialogBuilder;
import com.ixtenix.talkingfriends.gui.dialog.ConnectionErrorDialog;
import com.ixtenix.talkingfriends.gui.dialog.DialogActionCallback;
import com.ixtenix.talkingfriends.gui.dialog.DialogBuilder;
import com.ixtenix.talkingfriends.gui.dialog.DialogEventDispatcher;
import com.ixtenix.talkingfriends.gui.dialog.DialogFactory;
import com.ixtenix.talkingfriends.gui.dialog.ConfirmDialogListener;
import com.ixtenix.talkingfriends.gui.dialog.MultiButtonDialogListener;
import com.ixtenix.talkingfriends.gui.dialog.PromoVideoDialogController;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateDialog;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateUtil;
import com.ixtenix.talkingfriends.platform.Platform;
import com.ixtenix.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Creating of different dialogs.
 * 
 */
public final class DialogManager {

	/**
	 * While this is non-null, showDialog still runs its branch but shows nothing and returns null.
	 */
	public PendingDialog pendingDialog;

	protected MainProxy mainProxy;
	protected DialogFactory dialogFactory;

	protected PushHandler pushHandler;
	/**
	 * Reset to true at the start of each showDialog; branches clear it. If it is still true when
	 * the dialog is about to show, the cool-down check applies. dismissDialog uses the value left
	 * by the most recent showDialog, not a value per ID.
	 */
	protected boolean cancelable = true;
	/**
	 * When true, showing the dialog soft-pauses the main proxy, and the dialog is skipped if the
	 * app is already soft-paused.
	 */
	protected boolean pauseOnShow = true;
	protected boolean resumeOnClose = false;

	/**
	 * Maps each ID to the dialog shown for it. A present key blocks another showDialog for that ID
	 * until onDialogClosed removes it.
	 */
	Map<Integer, Dialog> activeDialogs = new HashMap<Integer, Dialog>();

	/**
	 * Holds the in-session answeredCount and gives access to the "promoDialog" preferences, where
	 * the last answer time is stored under nAnswered.
	 */
	private DialogEventDispatcher promoTracker;

	/**
	 * Product ID passed to startPurchase; launchBuy throws IllegalStateException while it is null.
	 */
	public String inAppBillingIdUpgrade = null;

	public DialogManager(MainProxy mainProxy) {
		this.mainProxy = mainProxy;
		this.dialogFactory = new DialogFactory(mainProxy);

		promoTracker = new DialogEventDispatcher(mainProxy);
	}

	/**
	 * Returns the dialog actually shown, or null. Null comes back when the app is in the
	 * background, the main activity is not in front, the ID is already active, the branch produced
	 * no dialog, the cool-down applies, a pending dialog exists, or a pausing dialog meets an app
	 * that is already soft-paused. IDs with no case throw IllegalStateException.
	 */
	public final Dialog showDialog(int dialogId, final Dialog dialog) {
		Dialog returnDialog = null;

		final boolean isForeground = !mainProxy.isInBackground();
		final boolean mainActivityInForeground = mainProxy
				.isMainActivityInForeground();

		if (isForeground && mainActivityInForeground
				&& !activeDialogs.containsKey(dialogId)) {

			// Defaults are restored before the switch so every branch starts as cancelable and
			// pausing.
			cancelable = true;
			pauseOnShow = true;

		} else {
			return returnDialog;
		}

		// The caller's dialog is the default, so any branch that leaves newDialog untouched shows
		// what was passed in. For example, launchBuy passes null, so a failed check there shows
		// nothing.
		Dialog newDialog = dialog;

		switch (dialogId) {
			case -230 : {
				DialogActionCallback dialogActionCallback = new DialogActionCallback(
						mainProxy, dialogId);
				newDialog = DialogBuilder.createDialog(mainProxy,
						R.string.billing_error_title1,
						R.string.billing_error_msg2,
						dialogActionCallback);

				// Clearing cancelable exempts the dialog from the cool-down check and stops
				// dismissDialog from stamping an answer time.
				cancelable = false;
				pauseOnShow = false;
				break;
			}
			case -4 :
				ConfirmDialogListener offerListener = new ConfirmDialogListener(
						mainProxy, dialogId);
				newDialog = dialogFactory.createDialog("offer", false, offerListener);
				cancelable = false;
				pauseOnShow = false;
				break;
			case -3 :
				ConfirmDialogListener aboutListener = new ConfirmDialogListener(
						mainProxy, dialogId);
				newDialog = dialogFactory.createDialog("about", aboutListener);
				cancelable = false;
				pauseOnShow = false;
				break;
			// -5 leaves cancelable true, so whichever dialog it ends with is subject to the
			// cool-down. When dialogsDisabled is set, the caller's dialog is kept.
			case -5 :
				if (!GameEngine.getInstance().config.dialogsDisabled) {
					ConfirmDialogListener knockdownListener = new ConfirmDialogListener(
							mainProxy, dialogId);
					newDialog = dialogFactory.createDialog("knockdown", knockdownListener);
					// The knockdown dialog is kept only if it was created and the age check is not
					// NOT_OLD_ENOUGH. Otherwise the promo video path below either replaces it or
					// ends with null.
					if (newDialog != null
							&& AgeGateUtil.checkAge(dialogFactory.mainProxy) != AgeGateUtil.AgeCheckResult.NOT_OLD_ENOUGH) {
						break;
					}

					// Fall back to the promo video dialog
					PromoVideoDialogController promoVideo = new PromoVideoDialogController(
							dialogFactory.mainProxy);
					String promoVideoUrl = promoVideo.mainProxy.getSharedPreferences(
							"prefs", Context.MODE_PRIVATE).getString("promoVideoUrl", null);
					// Each check from here on ends with null, so nothing is shown: no stored URL,
					// child mode on, no network, or a URL already seen.
					if (promoVideoUrl == null) {
						newDialog = null;
						break;
					}
					if (promoVideo.mainProxy.getSharedPreferences(
							promoVideo.mainProxy.getPreferencesName(), Context.MODE_PRIVATE)
							.getBoolean("childMode", false)) {
						newDialog = null;
						break;
					}
					if (!AppUtils.isNetworkAvailable(promoVideo.mainProxy)) {
						newDialog = null;
						break;
					}
					// The "promoVideo" preferences hold a seen flag keyed by the URL itself. A
					// seen URL is skipped unless settings.alwaysShowPromoVideoDialog is true.
					if (promoVideo.mainProxy.getSharedPreferences("promoVideo",
							Context.MODE_PRIVATE).getBoolean(promoVideoUrl, false)
							&& !promoVideo.mainProxy.getPreferences().getBoolean(
									"settings.alwaysShowPromoVideoDialog", false)) {
						newDialog = null;
						break;
					}
					SharedPreferences promoPrefs = promoVideo.mainProxy
							.getSharedPreferences("prefs", Context.MODE_PRIVATE);
					if (promoPrefs.getString("promoVideoUrl", null) == null) {
						newDialog = null;
						break;
					}

					SimpleAlertDialog promoDialog = new SimpleAlertDialog(
							promoVideo.mainProxy);
					newDialog = promoDialog;
					O7AlertDialogView alertView = promoDialog.getAlertView();
					alertView.setMessage(promoPrefs.getString("promoVideoText", ""));
					// The watch and decline buttons and the cancel listener all report to
					// knockdownListener, so the knockdown answer is recorded whichever way the
					// promo closes.
					alertView.setOnPositiveButtonListener(new PromoVideoDialogController.WatchButtonListener(
							promoVideo, knockdownListener));
					alertView.setOnNegativeButtonListener(new PromoVideoDialogController.DeclineButtonListener(
							knockdownListener));
					promoDialog.setOnCancelListener(new PromoVideoDialogController.CancelListener(
							knockdownListener));
					promoDialog.initialize();
					promoDialog.setOnShowListener(new PromoVideoDialogController.ShowListener(
							promoVideo));
					break;
				}
				break;
			case -17 :
				// Offered only when the app is not the full version, the network is up and billing
				// is supported; otherwise the caller's dialog is kept.
				if (!mainProxy.isFullVersion()) {
					if (AppUtils.isNetworkAvailable(mainProxy)) {
						if (mainProxy.getPurchaseManager()
								.isBillingSupported()) {
							ConfirmDialogListener noAdsListener = new ConfirmDialogListener(
									mainProxy, dialogId) {

								@Override
								public void onPositiveButton() {
									super.onPositiveButton();

									// Can throw if inAppBillingIdUpgrade is unset, and may show
									// -11 or -14 instead of buying.
									launchBuy();
								}
							};

							newDialog = ConfirmDialogBuilder
									.createDialog(
											mainProxy,
											R.string.childmode_title,
											R.string.noads_buy_dialog,
											noAdsListener);
							cancelable = false;
						}
					}
				}
				break;
			case -16 :
				final SharedPreferences prefs = mainProxy.getSharedPreferences(
						mainProxy.getPreferencesName(), Context.MODE_PRIVATE);
				// Asked only while childMode has never been stored. Every answer path stores a
				// value, so the question comes up at most once.
				if (!prefs.contains("childMode")) {
					ConfirmDialogListener childModeListener = new ConfirmDialogListener(
							mainProxy, dialogId) {
						@Override
						public void onPositiveButton() {
							super.onPositiveButton();

							AnalyticsTracker.logEvent("ChildMode", "firstStart",
									"on");
							// childMode is stored as true before the parental gate runs. The
							// gate's dismiss listener below reverts it if the gate is not passed.
							final SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("childMode", true);
							editor.commit();

							ParentalGateDialog verificationDialog = new ParentalGateDialog(
									activity);
							verificationDialog.view.setOnInputFinishedListener(new O7ParentalGateDialogView.OnInputFinishedListener() {
								@Override
								public void onInputFinished(final Dialog dialog,
										boolean success) {
									dialog.dismiss();
									if (success) {
										// Passing the gate leads straight to offering the no-ads
										// purchase dialog.
										activity.openDialog(-17, null);
										activity.updateChildModeState();
									}
								}
							});

							verificationDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									// Any result other than Boolean.TRUE, including null, counts
									// as not passed. It logs "off", stores childMode false and
									// refreshes the child-mode state.
									if (((ParentalGateDialog) dialog).view.getPassed() != Boolean.TRUE) {
										AnalyticsTracker.logEvent(
												"ChildMode", "firstStart",
												"off");
										SharedPreferences.Editor editor = prefs.edit();
										editor.putBoolean("childMode", false);
										editor.commit();

										activity.updateChildModeState();
									}
								}
							});
							// Setting pausesApp makes showDialog(-23) soft-pause, and makes
							// onDialogClosed(-23) soft-resume through the recorded entry.
							verificationDialog.pausesApp = true;

							// Shown through showDialog so it is recorded under -23. That record is
							// needed, because onDialogClosed(-23) reads the entry back.
							showDialog(-23, verificationDialog);

							activity.updateChildModeState();
						}

						@Override
						public void onNegativeButton() {
							super.onNegativeButton();

							AnalyticsTracker.logEvent("ChildMode", "firstStart",
									"off");
							final SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("childMode", false);
							editor.commit();
							activity.updateChildModeState();
						}

						@Override
						public void onCancel() {
							super.onCancel();

							AnalyticsTracker.logEvent("ChildMode", "firstStart",
									"off");
							final SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("childMode", false);
							editor.commit();
							activity.updateChildModeState();
						}
					};

					newDialog = ConfirmDialogBuilder
							.createDialog(mainProxy,
									R.string.childmode_title,
									R.string.childmode_enable_dialog,
									childModeListener);
					cancelable = false;
				}
				break;
			case -23 : {
				// The caller must pass a ParentalGateDialog here. Its own pausesApp and cancelable
				// fields override the flags, and its dismissal is routed to onDialogClosed(-23).
				ParentalGateDialog gateDialog = (ParentalGateDialog) dialog;
				gateDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						onDialogClosed(-23);
					}
				});
				pauseOnShow = gateDialog.pausesApp;
				cancelable = gateDialog.cancelable;
				break;
			}
			case -18 : {
				DialogActionCallback dialogActionCallback = new DialogActionCallback(
						mainProxy, dialogId);
				newDialog = DialogBuilder.createDialog(mainProxy,
						R.string.childmode_title,
						R.string.childmode_bubble,
						dialogActionCallback);

				cancelable = false;
				break;
			}
			case -14 :
				// Shown only when billing is unsupported. launchBuy relies on a null result here
				// to go on to the purchase. -13 below differs only in keeping pauseOnShow true.
				if (!mainProxy.getPurchaseManager()
						.isBillingSupported()) {

					DialogActionCallback dialogActionCallback = new DialogActionCallback(
							mainProxy, dialogId);
					newDialog = DialogBuilder.createDialog(mainProxy,
							R.string.billing_error_title1,
							R.string.billing_error_msg1,
							dialogActionCallback);

					cancelable = false;
					pauseOnShow = false;
				}
				break;
			case -13 :
				if (!mainProxy.getPurchaseManager()
						.isBillingSupported()) {

					DialogActionCallback dialogActionCallback = new DialogActionCallback(
							mainProxy, dialogId);
					newDialog = DialogBuilder.createDialog(mainProxy,
							R.string.billing_error_title1,
							R.string.billing_error_msg1,
							dialogActionCallback);

					cancelable = false;
				}
				break;
			case -11 :
				// Shown only when the network is down. -10 differs only in keeping pauseOnShow
				// true, and -9 and -8 make the same pair using ConnectionErrorDialog.
				if (!AppUtils
						.isNetworkAvailable(mainProxy)) {
					DialogActionCallback dialogActionCallback = new DialogActionCallback(
							mainProxy, dialogId);
					newDialog = DialogBuilder.createDialog(mainProxy,
							R.string.billing_error_title2,
							R.string.billing_error_msg3,
							dialogActionCallback);

					cancelable = false;
					pauseOnShow = false;
				}
				break;
			case -10 :
				if (!AppUtils
						.isNetworkAvailable(mainProxy)) {
					DialogActionCallback dialogActionCallback = new DialogActionCallback(
							mainProxy, dialogId);

					newDialog = DialogBuilder.createDialog(mainProxy,
							R.string.billing_error_title2,
							R.string.billing_error_msg3,
							dialogActionCallback);

					cancelable = false;
				}
				break;
			case -9 :
				if (!AppUtils
						.isNetworkAvailable(mainProxy)) {

					DialogActionCallback dialogActionCallback = new DialogActionCallback(
							mainProxy, dialogId);

					newDialog = ConnectionErrorDialog.create(
							mainProxy, dialogActionCallback);

					cancelable = false;
					pauseOnShow = false;
				}
				break;
			case -8 :
				if (!AppUtils
						.isNetworkAvailable(mainProxy)) {

					DialogActionCallback dialogActionCallback = new DialogActionCallback(
							mainProxy, dialogId);

					newDialog = ConnectionErrorDialog.create(
							mainProxy, dialogActionCallback);

					cancelable = false;
				}
				break;
			case -15 :
			// Shows the caller's dialog as given, without pausing and without the cool-down.
			case -12 :
				cancelable = false;
				pauseOnShow = false;
				break;
			case -19 :
				// Needs push enabled, a push handler set through setPushHandler, and no restricted
				// mode. Every answer then opens -16, so the child-mode question follows the push
				// prompt. -24 does the same with the three-argument push dialog.
				if (TalkingFriendsApplication.getPushManager().isEnabled()
						&& pushHandler != null
						&& !TalkingFriendsApplication.isRestrictedMode()) {

					MultiButtonDialogListener pushListener = new MultiButtonDialogListener(
							mainProxy, dialogId) {

						@Override
						public void onPositiveButton() {
							super.onPositiveButton();
							activity.openDialog(-16, null);
						}

						@Override
						public void onNegativeButton() {
							super.onNegativeButton();
							activity.openDialog(-16, null);
						}

						@Override
						public void onCancel() {
							super.onCancel();
							activity.openDialog(-16, null);
						}
					};

					newDialog = pushHandler
							.createPushDialog(pushListener);
					cancelable = false;
				}
				break;

			case -24 :
				if (TalkingFriendsApplication.getPushManager().isEnabled()
						&& pushHandler != null
						&& !TalkingFriendsApplication.isRestrictedMode()) {
					MultiButtonDialogListener pushListener = new MultiButtonDialogListener(
							mainProxy, dialogId) {

						@Override
						public void onPositiveButton() {
							super.onPositiveButton();
							activity.openDialog(-16, null);
						}

						@Override
						public void onNegativeButton() {
							super.onNegativeButton();
							activity.openDialog(-16, null);
						}

						@Override
						public void onCancel() {
							super.onCancel();
							activity.openDialog(-16, null);
						}
					};

					newDialog = pushHandler
							.createPushDialog(false, pushListener, true);
					cancelable = false;
				}
				break;
			case -2 :
				// Unlike -1, -19 and -24, this needs only a push handler, with no check on the
				// push manager or restricted mode.
				if (pushHandler != null) {
					MultiButtonDialogListener pushListener = new MultiButtonDialogListener(
							mainProxy, dialogId);
					newDialog = pushHandler
							.createPushDialog(true, pushListener, false);
					cancelable = false;
					pauseOnShow = false;
				}
				break;
			case -1 :
				if (TalkingFriendsApplication.getPushManager().isEnabled()
						&& pushHandler != null
						&& !TalkingFriendsApplication.isRestrictedMode()) {
					MultiButtonDialogListener pushListener = new MultiButtonDialogListener(
							mainProxy, dialogId);
					newDialog = pushHandler
							.createPushDialog(pushListener);
					cancelable = false;
				}
				break;
			case -25 :

				// The age gate keeps the default flags, so it pauses on show and is subject to the
				// cool-down.
				AgeGateDialog ageGateDial = new AgeGateDialog(mainProxy);
				ageGateDial.addOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						onDialogClosed(-25);
					}
				});

				newDialog = ageGateDial;

				break;
			case -26 : {
				// In restricted mode the caller's dialog is kept instead of the rate dialog.
				if (!TalkingFriendsApplication.isRestrictedMode()) {
					String message = Platform
							.getRateMessage(mainProxy);
					MessageDialog rateDialog = new MessageDialog(
							mainProxy, message);

					rateDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							onDialogClosed(-26);
						}
					});

					newDialog = rateDialog;

					cancelable = false;
					pauseOnShow = false;
				}
				break;
			}
			case -21 : {
				// Shows the caller's dialog with the default flags, so it pauses and is subject to
				// the cool-down.
				newDialog = dialog;
				break;
			}
			default :
				throw new IllegalStateException("Unknown dialog ID = "
						+ dialogId);
		}

		if (newDialog != null) {
			// Example: with debug mode off and no answer yet this session, a stamp 100,000,000 ms
			// old is within the 129,600,000 ms window, so the dialog is skipped. With no stamp
			// stored, the default 0 makes the difference the current epoch time, so the dialog
			// shows.
			if (cancelable && promoTracker != null) {
				// Promo dialogs are skipped once answered in this session or within the last 36 hours
				if (!TalkingFriendsApplication.isDebugMode()
						&& (promoTracker.answeredCount > 0 || System.currentTimeMillis()
								- promoTracker.mainProxy.getSharedPreferences("promoDialog", Context.MODE_PRIVATE)
										.getLong("nAnswered", 0L) < 129600000L)) {
					return returnDialog;
				}
			}
			if (pendingDialog == null) {
				if (pauseOnShow) {
					// A pausing dialog never opens over an existing soft pause; it returns null
					// instead.
					if (mainProxy.isAppSoftPaused()) {
						return returnDialog;
					}
					mainProxy.softPause();
				}

				newDialog.setOwnerActivity(mainProxy);
				newDialog.show();
				// Recorded only after show() succeeds, so a dialog that was refused never blocks
				// its ID.
				activeDialogs.put(dialogId, newDialog);
				returnDialog = newDialog;
			}
		}

		return returnDialog;
	}

	/**
	 * Accepts only the listed IDs; any other throws IllegalStateException. If the most recent
	 * showDialog left cancelable true, the answer is counted and stamped with the current time,
	 * which starts the cool-down window for later cancelable dialogs.
	 */
	public final void dismissDialog(int dialogId) {
		switch (dialogId) {
			case -230 :
			case -26 :
			case -25 :
			case -24 :
			case -19 :
			case -18 :
			case -17 :
			case -16 :
			case -15 :
			case -14 :
			case -12 :
			case -11 :
			case -9 :
			case -8 :
			case -5 :
			case -4 :
			case -3 :
			case -2 :
			case -1 :
				if (cancelable) {
					promoTracker.answeredCount++;
					SharedPreferences.Editor editor = promoTracker.mainProxy
							.getSharedPreferences("promoDialog", Context.MODE_PRIVATE).edit();
					editor.putLong("nAnswered", System.currentTimeMillis());
					editor.commit();
				}
				// Cleared so a repeated dismiss cannot stamp the answer time again.
				cancelable = false;

				onDialogClosed(dialogId);
				break;
			default :
				throw new IllegalStateException("Unknown dialog ID = "
						+ dialogId);
		}
	}

	/**
	 * Decides from the ID whether closing should soft-resume the main proxy, then frees the ID.
	 * For -23 the choice comes from the recorded dialog's pausesApp, so that entry must already be
	 * in activeDialogs.
	 */
	public final void onDialogClosed(int dialogId) {
		resumeOnClose = false;

		switch (dialogId) {
			case -230 :
			case -26 :
			case -15 :
			case -14 :
			case -12 :
			case -11 :
			case -9 :
			case -4 :
			case -2 :
				break;

			case -25 :
			case -24 :
			case -19 :
			case -18 :
			case -17 :
			case -16 :
			case -8 :
			case -5 :
			case -3 :
			case -1 :
				resumeOnClose = true;
				break;
			case -23 :
				BaseDialog parentalGateDialog = (BaseDialog) activeDialogs.get(-23);
				resumeOnClose = parentalGateDialog.pausesApp;
				break;
			default :
				throw new IllegalStateException("Unknown dialog ID = "
						+ dialogId);
		}

		if (resumeOnClose) {
			if (mainProxy.isInBackground()) {
				// The background flag is cleared before softResume runs.
				mainProxy.inBackground = false;
			}
			mainProxy.softResume();
		}

		// Removing the entry lets the same ID be shown again.
		activeDialogs.remove(dialogId);
	}

	/**
	 * Each showDialog call returns non-null only when it actually shows its error dialog, which
	 * stops the purchase. Example: with the network up, -11 builds nothing and returns null; with
	 * billing supported, -14 also returns null, so startPurchase runs and UpgradeStarted is
	 * logged.
	 */
	public final void launchBuy() {
		if (inAppBillingIdUpgrade == null) {
			throw new IllegalStateException(
					"'inAppBillingIdUpgrade' == NULL! "
							+ "This value has to be set before calling launchBuy().");
		}

		if (showDialog(
				-11,
				null) == null) {
			if (showDialog(
					-14, null) == null) {

				mainProxy.getPurchaseManager().startPurchase(inAppBillingIdUpgrade);
				AnalyticsTracker.logEvent("UpgradeStarted");
			}
		}
	}

	public final void setPushHandler(PushHandler pushHandler) {
		this.pushHandler = pushHandler;
	}
}
