/*
 * A UI state for the image-sharing screen that checks each incoming action and then asks the
 * controller to act on it. Age-gate actions go straight to the controller. START, CLOSE and BACK
 * manage the screen. Button actions pass an allowance check, an age check (not for gallery), an
 * action-handler check and the canShow flag, and only then reach the matching controller share
 * call. Listeners for events -9 and -700 are registered in enter and removed in exit, and onEvent
 * hands every event to ShareDialogUtil, whose confirmation retries showSharingView.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateAction;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateUtil;
import com.ixtenix.talkingfriends.gui.view.ShareDialogUtil;
import com.ixtenix.talkingfriends.ui.state.StateBase;
import com.ixtenix.talkingfriends.ui.state.UiAction;

import com.ixtenix.util.AppUtils;

import org.springframework.util.Assert;

public final class ImageSharingState extends StateBase implements EventListener {
	
	/**
	 * Cleared once a non-Facebook button has shown the sharing view, and set again by START and
	 * CLOSE; while false, every button action returns early.
	 */
	private boolean canShow = true;
	ImageSharingController controller;
	
	@Override
	public final void handle(UiAction action, Object actionObject, StateBase callerState) {
		// Age-gate actions skip the caller-state assertions below.
		if (action instanceof AgeGateAction) {
			controller.onStateEntered(action);
		} else {
			switch ((ImageSharingAction) action) {
			case START:
				// Assert.state throws IllegalStateException when the caller is neither this state
				// nor null.
				Assert.state(callerState == this || callerState == null, "Unknow caller state: " + callerState + ", action: " + action);
				canShow = true;
				break;
								
			case CLOSE:
				Assert.state(callerState == this || callerState instanceof ImageSharingStartState,
						"Unknow caller state: " + callerState + ", action: " + action);
				controller.close();
				// Event -26 is fired only when CLOSE arrives without an action object.
				if (actionObject == null) {
					controller.getMainProxy().fireEvent(-26, null);
				}
				canShow = true;
				break;
				
			case BACK:
				Assert.state(callerState == this, "Unknow caller state: " + callerState + ", action: " + action);
				// BACK closes the screen only when hideStatusView returns false.
				if (!controller.hideStatusView()) {
					controller.uiStateManager.fire(ImageSharingAction.CLOSE);
				}
				break;

			default:
				Assert.state(callerState == this, "Unknow caller state: " + callerState + ", action: " + action);
				// A true result from onStateAllowed ends handling here, and none of the switches
				// below run.
				if (!controller.onStateAllowed(action, actionObject)) {
					switch ((ImageSharingAction) action) {
					// The gallery button skips the age check; every other button goes through it.
					case BUTTON_HARDCODED_GALLERY:
						break;
					default:
						// NOT_OLD_ENOUGH drops the action silently, ASK_FOR_AGE shows the gate and
						// stops, and DONT_ASK_FOR_AGE continues.
						switch (AgeGateUtil.checkAge(controller.getMainProxy())) {
						case NOT_OLD_ENOUGH:
							return;
						case ASK_FOR_AGE:
							controller.showAgeGate();
							return;
						case DONT_ASK_FOR_AGE:
							// debug builds still go through the age gate
							if (TalkingFriendsApplication.isDebugMode()) {
								controller.showAgeGate();
								return;
							}
							break;
						}
						break;
					}
						
					switch ((ImageSharingAction) action) {
					case BUTTON_HARDCODED_MMS:
					case BUTTON_DEFAULT:
					case BUTTON_HARDCODED_FACEBOOK:
					case BUTTON_HARDCODED_GALLERY:
						// A non-null actionHandler that returns true consumes the action, so
						// nothing is shown; a null handler counts as not handled.
						if (canShow && !(controller.actionHandler == null ? false : controller.actionHandler.handleAction(actionObject))) {
							Assert.isTrue(!controller.sharingViewShown, "Image Sharing View already shown!");
							// A false result from canShowSharingView stops here, so canShow stays
							// true and a later press can try again.
							if (!controller.canShowSharingView()) {
								return;
							}
							// Facebook neither shows the view nor clears canShow here; its flow
							// runs through showSharingView after the network and dialog checks.
							if (action != ImageSharingAction.BUTTON_HARDCODED_FACEBOOK) {
								controller.showImageSharingView();
								canShow = false;
							}
						} else {
							return;
						}
						break;

					default:
						rejectAction(action, callerState);
						break;
					}
						
					// This switch is reached only after the checks above have passed.
					switch ((ImageSharingAction) action) {
					case BUTTON_HARDCODED_MMS:
						controller.shareViaMms();
						break;
					case BUTTON_HARDCODED_FACEBOOK:
						showSharingView();
						break;
					case BUTTON_HARDCODED_GALLERY:
						controller.saveImage(true);
						break;
					case BUTTON_DEFAULT:
						controller.shareToApp((ShareTarget) actionObject);
						break;
					default:
						rejectAction(action, callerState);
						break;
					}
				}
			}
		}
	}
	
	void showSharingView() {
		// With no network, event -9 is fired and the screen is closed instead of sharing.
		if (!AppUtils.isNetworkAvailable(controller.getMainProxy())) {
			controller.getMainProxy().fireEvent(-9, null);
			controller.uiStateManager.fire(ImageSharingAction.CLOSE);
		} else {
			// shareToFacebook runs at once only when prepareSharing returns true; the callback
			// marks the controller as waiting for a result when the dialog is confirmed.
			if (ShareDialogUtil.prepareSharing(controller.getMainProxy(), new ShareDialogUtil.ShareDialogCallback() {
				@Override
				public final void onConfirmed() {
					controller.waitingForResult = true;
				}
			})) {
				controller.shareToFacebook(false);
			}
		}
	}
	
	@Override
	public final void enter(StateBase previousState) {
		super.enter(previousState);
		// The same ids are removed in exit, so these events reach this state only while it is
		// active.
		controller.getMainProxy().eventBus.addListener(-9, this);
		controller.getMainProxy().eventBus.addListener(-700, this);
	}

	@Override
	public final void exit(StateBase nextState) {
		super.exit(nextState);
		controller.getMainProxy().eventBus.removeListener(-9, this);
		controller.getMainProxy().eventBus.removeListener(-700, this);
	}

	@Override
	public final void onEvent(int event, Object data) {
		// Event -9 is answered with -26, and then every event, including -9, is passed to
		// ShareDialogUtil.
		if (event == -9) {
			controller.getMainProxy().fireEvent(-26, null);
		}

		ShareDialogUtil.onEvent(event, data, new ShareDialogUtil.ShareDialogCallback() {
			@Override
			public final void onConfirmed() {
				showSharingView();
			}
		});
	}
}
