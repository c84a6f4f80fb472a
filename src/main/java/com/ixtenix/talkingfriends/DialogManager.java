package com.ixtenix.talkingfriends;

import android.app.Activity;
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
import com.ixtenix.talkingfriends.gui.dialog.PromoVideoDialogController$1;
import com.ixtenix.talkingfriends.gui.dialog.PromoVideoDialogController$2;
import com.ixtenix.talkingfriends.gui.dialog.PromoVideoDialogController$3;
import com.ixtenix.talkingfriends.gui.dialog.PromoVideoDialogController$4;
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
	 * While this is non-null, showDialog still builds its dialog but never shows or registers it,
	 * and returns null.
	 */
	public PendingDialog pendingDialog;

	protected MainProxy mainProxy;
	protected DialogFactory dialogFactory;

	protected PushHandler pushHandler;
	/**
	 * Per-call flags: showDialog resets the first two to true on every accepted call and each case
	 * may lower them, so they only mean something right after the switch.
	 */
	protected boolean cancelable = true;
	protected boolean pauseOnShow = true;
	protected boolean resumeOnClose = false;

	/**
	 * Dialogs currently shown, keyed by dialog id. An id present here blocks another showDialog
	 * for that id until onDialogClosed removes it.
	 */
	Map<Integer, Dialog> activeDialogs = new HashMap<Integer, Dialog>();

	private DialogEventDispatcher promoTracker;

	public String inAppBillingIdUpgrade = null;

	public DialogManager(MainProxy mainProxy) {
		this.mainProxy = mainProxy;
		this.dialogFactory = new DialogFactory(mainProxy);

		promoTracker = new DialogEventDispatcher(mainProxy);
	}

	/**
	 * Shows the dialog for a negative id and returns it, or returns null when nothing was shown.
	 * The dialog argument is only the default. Ids that build nothing themselves (-12, -15, -21),
	 * or whose condition fails, show it as passed, so with null they show nothing. -23 requires a
	 * ParentalGateDialog. Unknown ids throw.
	 */
	public final Dialog showDialog(int dialogId, final Dialog dialog) {
		Dialog returnDialog = null;

		final boolean isForeground = !mainProxy.isInBackground();
		final boolean mainActivityInForeground = mainProxy
				.isMainActivityInForeground();

		// Nothing is shown while the app or the main activity is in the background, or while a
		// dialog with the same id is still active.
		if (isForeground && mainActivityInForeground
				&& !activeDialogs.containsKey(dialogId)) {

			cancelable = true;
			pauseOnShow = true;

		} else {
			return returnDialog;
		}

		Dialog newDialog = dialog;

		switch (dialogId) {
			case -230 : {
				final MainProxy m12 = mainProxy;
				DialogActionCallback dialogActionCallback7 = new DialogActionCallback(
						m12, dialogId);
				newDialog = DialogBuilder.createDialog(mainProxy,
						R.string.billing_error_title1,
						R.string.billing_error_msg2,
						dialogActionCallback7);

				cancelable = false;
				pauseOnShow = false;
				break;
			}
			case -4 :
				final MainProxy m91 = mainProxy;
				ConfirmDialogListener confirmListener4 = new ConfirmDialogListener(
						m91, dialogId);
				newDialog = dialogFactory.createDialog("offer", false, confirmListener4);
				cancelable = false;
				pauseOnShow = false;
				break;
			case -3 :
				final MainProxy m92 = mainProxy;
				ConfirmDialogListener confirmListener3 = new ConfirmDialogListener(
						m92, dialogId);
				newDialog = dialogFactory.createDialog("about", confirmListener3);
				cancelable = false;
				pauseOnShow = false;
				break;
			case -5 :
				// When dialogs are disabled in the engine config, the caller's dialog is kept
				// unchanged.
				if (!GameEngine.getInstance().config.dialogsDisabled) {
					ConfirmDialogListener knockdownListener = new ConfirmDialogListener(
							mainProxy, dialogId);
					DialogFactory factory = dialogFactory;
					newDialog = factory.createDialog("knockdown", knockdownListener);
					// The knockdown dialog is used unless creation failed or the age check says
					// the user is not old enough.
					if (newDialog != null
							&& AgeGateUtil.checkAge(factory.mainProxy) != AgeGateUtil.AgeCheckResult.NOT_OLD_ENOUGH) {
						break;
					}

					// Fall back to the promo video dialog
					PromoVideoDialogController promoVideo = new PromoVideoDialogController(
							factory.mainProxy);
					String promoVideoUrl = promoVideo.mainProxy.getSharedPreferences(
							"prefs", Context.MODE_PRIVATE).getString("promoVideoUrl", null);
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
					// Each URL is offered once. Its flag in the promoVideo prefs marks it as seen,
					// unless settings.alwaysShowPromoVideoDialog is set.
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
					// The button and cancel handlers receive knockdownListener, so the answer is
					// reported under id -5.
					alertView.setOnPositiveButtonListener(new PromoVideoDialogController$1(
							promoVideo, knockdownListener));
					alertView.setOnNegativeButtonListener(new PromoVideoDialogController$2(
							promoVideo, knockdownListener));
					promoDialog.setOnCancelListener(new PromoVideoDialogController$3(
							promoVideo, knockdownListener));
					promoDialog.initialize();
					promoDialog.setOnShowListener(new PromoVideoDialogController$4(
							promoVideo));
					break;
				}
				break;
			case -17 :
				// The no-ads offer needs a non-full version, network and billing support.
				// Otherwise the caller's dialog is used.
				if (!mainProxy.isFullVersion()) {
					if (AppUtils.isNetworkAvailable(mainProxy)) {
						if (mainProxy.getPurchaseManager()
								.isBillingSupported()) {
							ConfirmDialogListener confirmListener2 = new ConfirmDialogListener(
									mainProxy, dialogId) {

								@Override
								public void onPositiveButton() {
									super.onPositiveButton();

									launchBuy2();
								}
							};

							newDialog = ConfirmDialogBuilder
									.createDialog(
											mainProxy,
											R.string.childmode_title,
											R.string.noads_buy_dialog,
											confirmListener2);
							cancelable = false;
						}
					}
				}
				break;
			case -16 :
				final SharedPreferences prefs = mainProxy.getSharedPreferences(
						mainProxy.getPreferencesName(), Context.MODE_PRIVATE);
				// Asked only once. Any answer stores childMode, and the key's presence suppresses
				// this dialog from then on.
				if (!prefs.contains("childMode")) {
					ConfirmDialogListener confirmListener1 = new ConfirmDialogListener(
							mainProxy, dialogId) {
						@Override
						public void onPositiveButton() {
							super.onPositiveButton();

							AnalyticsTracker.logEvent("ChildMode", "firstStart",
									"on");
							// Child mode is switched on before the parental gate. The gate's
							// dismiss listener switches it off again unless the gate was passed.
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
										// Passing the gate leads straight to the no-ads purchase
										// offer.
										activity.openDialog(-17, null);
										activity.updateChildModeState();
									}
								}
							});

							verificationDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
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
							verificationDialog.pausesApp = true;

							// Goes through the -23 path, which takes its pause and cancel
							// behaviour from the gate dialog's own fields.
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
									confirmListener1);
					cancelable = false;
				}
				break;
			case -23 : {
				// Throws ClassCastException if the caller passes anything but a
				// ParentalGateDialog.
				ParentalGateDialog gateDialog = (ParentalGateDialog) dialog;
				// The dismiss must reach onDialogClosed, or -23 stays in activeDialogs and can't
				// be shown again.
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
				final MainProxy m11 = mainProxy;
				DialogActionCallback dialogActionCallback6 = new DialogActionCallback(
						m11, dialogId);
				newDialog = DialogBuilder.createDialog(mainProxy,
						R.string.childmode_title,
						R.string.childmode_bubble,
						dialogActionCallback6);

				cancelable = false;
				break;
			}
			case -14 :
				if (!mainProxy.getPurchaseManager()
						.isBillingSupported()) {

					final MainProxy m10 = mainProxy;
					DialogActionCallback dialogActionCallback5 = new DialogActionCallback(
							m10, dialogId);
					newDialog = DialogBuilder.createDialog(mainProxy,
							R.string.billing_error_title1,
							R.string.billing_error_msg1,
							dialogActionCallback5);

					cancelable = false;
					pauseOnShow = false;
				}
				break;
			case -13 :
				if (!mainProxy.getPurchaseManager()
						.isBillingSupported()) {

					final MainProxy m9 = mainProxy;
					DialogActionCallback dialogActionCallback3 = new DialogActionCallback(
							m9, dialogId);
					newDialog = DialogBuilder.createDialog(mainProxy,
							R.string.billing_error_title1,
							R.string.billing_error_msg1,
							dialogActionCallback3);

					cancelable = false;
				}
				break;
			case -11 :
				if (!AppUtils
						.isNetworkAvailable(mainProxy)) {
					final MainProxy m8 = mainProxy;
					DialogActionCallback dialogActionCallback2 = new DialogActionCallback(
							m8, dialogId);
					newDialog = DialogBuilder.createDialog(mainProxy,
							R.string.billing_error_title2,
							R.string.billing_error_msg3,
							dialogActionCallback2);

					cancelable = false;
					pauseOnShow = false;
				}
				break;
			case -10 :
				if (!AppUtils
						.isNetworkAvailable(mainProxy)) {
					final MainProxy m7 = mainProxy;
					DialogActionCallback dialogActionCallback1 = new DialogActionCallback(
							m7, dialogId);

					newDialog = DialogBuilder.createDialog(mainProxy,
							R.string.billing_error_title2,
							R.string.billing_error_msg3,
							dialogActionCallback1);

					cancelable = false;
				}
				break;
			case -9 :
				if (!AppUtils
						.isNetworkAvailable(mainProxy)) {

					final MainProxy m6 = mainProxy;
					DialogActionCallback dialogActionCallback = new DialogActionCallback(
							m6, dialogId);

					newDialog = ConnectionErrorDialog.create(
							mainProxy, dialogActionCallback);

					cancelable = false;
					pauseOnShow = false;
				}
				break;
			case -8 :
				if (!AppUtils
						.isNetworkAvailable(mainProxy)) {

					final MainProxy m5 = mainProxy;
					DialogActionCallback dialogActionCallback = new DialogActionCallback(
							m5, dialogId);

					newDialog = ConnectionErrorDialog.create(
							mainProxy, dialogActionCallback);

					cancelable = false;
				}
				break;
			case -15 :
			case -12 :
				cancelable = false;
				pauseOnShow = false;
				break;
			case -19 :
				// Push dialogs need push enabled, a handler set via setPushHandler, and no
				// restricted mode. Any answer then moves on to the child mode prompt (-16).
				if (TalkingFriendsApplication.getPushManager().isEnabled()
						&& pushHandler != null
						&& !TalkingFriendsApplication.isRestrictedMode()) {

					final MainProxy m4 = mainProxy;
					MultiButtonDialogListener multiButtonDialogListener2 = new MultiButtonDialogListener(
							m4, dialogId) {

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
							.createPushDialog(multiButtonDialogListener2);
					cancelable = false;
				}
				break;

			case -24 :
				if (TalkingFriendsApplication.getPushManager().isEnabled()
						&& pushHandler != null
						&& !TalkingFriendsApplication.isRestrictedMode()) {
					final MainProxy m3 = mainProxy;
					MultiButtonDialogListener multiButtonDialogListener1 = new MultiButtonDialogListener(
							m3, dialogId) {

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
							.createPushDialog(false, multiButtonDialogListener1, true);
					cancelable = false;
				}
				break;
			case -2 :
				if (pushHandler != null) {
					final MainProxy m2 = mainProxy;
					MultiButtonDialogListener multiButtonDialogListener3 = new MultiButtonDialogListener(
							m2, dialogId);
					newDialog = pushHandler
							.createPushDialog(true, multiButtonDialogListener3, false);
					cancelable = false;
					pauseOnShow = false;
				}
				break;
			case -1 :
				if (TalkingFriendsApplication.getPushManager().isEnabled()
						&& pushHandler != null
						&& !TalkingFriendsApplication.isRestrictedMode()) {
					final MainProxy m1 = mainProxy;
					MultiButtonDialogListener multiButtonDialogListener4 = new MultiButtonDialogListener(
							m1, dialogId);
					newDialog = pushHandler
							.createPushDialog(multiButtonDialogListener4);
					cancelable = false;
				}
				break;
			case -25 :

				// The age gate keeps the default flags, so it pauses on show and stays cancelable.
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
				if (!TalkingFriendsApplication.isRestrictedMode()) {
					TalkingFriendsApplication
							.getPushManager();
					String message = Platform
							.getRateMessage((Activity) mainProxy);
					MessageDialog dialog1 = new MessageDialog(
							mainProxy, message);

					dialog1.addOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							onDialogClosed(-26);
						}
					});

					newDialog = dialog1;

					cancelable = false;
					pauseOnShow = false;
				}
				break;
			}
			case -21 : {
				// Shown exactly as passed. cancelable stays true, so the rate limit below applies.
				newDialog = dialog;
				break;
			}
			default :
				throw new IllegalStateException("Unknown dialog ID = "
						+ dialogId);
		}

		if (newDialog != null) {
			// Only dialogs still cancelable after the switch are limited. nAnswered holds the last
			// answer time in ms. If it was answered 10 h ago, 36,000,000 < 129,600,000 and the
			// dialog is skipped. Debug mode is exempt.
			if (cancelable && promoTracker != null) {
				DialogEventDispatcher tracker = promoTracker;
				// Promo dialogs are skipped once answered in this session or within the last 36 hours
				if (!TalkingFriendsApplication.isDebugMode()
						&& (tracker.answeredCount > 0 || System.currentTimeMillis()
								- tracker.mainProxy.getSharedPreferences("promoDialog", Context.MODE_PRIVATE)
										.getLong("nAnswered", 0L) < 129600000L)) {
					return returnDialog;
				}
			}
			if (pendingDialog == null) {
				// A pausing dialog is dropped when the app is already soft paused. Otherwise the
				// app is paused before showing.
				if (pauseOnShow) {
					if (mainProxy.isAppSoftPaused()) {
						return returnDialog;
					}
					mainProxy.softPause();
				}

				newDialog.setOwnerActivity(mainProxy);
				newDialog.show();
				// Registered only after show. This entry blocks repeats, and -23 reads it back on
				// close.
				activeDialogs.put(dialogId, newDialog);
				returnDialog = newDialog;
			}
		}

		return returnDialog;
	}

	/**
	 * Only clears the bookkeeping for an id and never calls dismiss on the Dialog. Ids -10, -13,
	 * -21 and -23 are not listed and throw.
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
					DialogEventDispatcher tracker = promoTracker;
					tracker.answeredCount++;
					long currentTimeMillis = System.currentTimeMillis();
					SharedPreferences.Editor editor = tracker.mainProxy
							.getSharedPreferences("promoDialog", Context.MODE_PRIVATE).edit();
					editor.putLong("nAnswered", currentTimeMillis);
					editor.commit();
				}
				cancelable = false;

				onDialogClosed(dialogId);
				break;
			default :
				throw new IllegalStateException("Unknown dialog ID = "
						+ dialogId);
		}
	}

	/**
	 * Called when a dialog goes away. Soft resumes only for the second group of ids, and for -23
	 * only if the gate's pausesApp is set. Ids -10, -13 and -21 throw.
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
				// Read before the removal at the end. -23 must still be in activeDialogs, or this
				// throws NullPointerException.
				BaseDialog parentalGateDialog = (BaseDialog) activeDialogs.get(-23);
				resumeOnClose = parentalGateDialog.pausesApp;
				break;
			default :
				throw new IllegalStateException("Unknown dialog ID = "
						+ dialogId);
		}

		if (resumeOnClose) {
			if (mainProxy.isInBackground()) {
				mainProxy.inBackground = false;
			}
			mainProxy.softResume();
		}

		// Removal comes last and runs for every listed id, so the id can be shown again.
		activeDialogs.remove(dialogId);
	}

	/**
	 * inAppBillingIdUpgrade must be set first. -11 and -14 each show an error dialog only when
	 * their check fails (no network, no billing). Only when both return null does the purchase
	 * start.
	 */
	public final void launchBuy2() {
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
