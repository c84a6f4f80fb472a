/*
 * Acts as the first state of the image sharing flow. While active it listens for two event-bus
 * codes, checks which state fired each UiAction, and hands the work to its ImageSharingController.
 * Button actions are first offered to the controller's onStateAllowed and its actionHandler. If
 * neither takes them, the state runs the matching share path and logs an extra analytics event.
 * CLOSE either forwards to a previous ImageSharingState or ends sharing. Facebook sharing goes
 * through ShareDialogUtil, so a later confirmation event re-enters promptFacebookShare.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import com.ixtenix.talkingfriends.AnalyticsTracker;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.talkingfriends.gui.view.ShareDialogUtil;
import com.ixtenix.talkingfriends.gui.view.agegate.AgeGateAction;
import com.ixtenix.talkingfriends.ui.state.StateBase;
import com.ixtenix.talkingfriends.ui.state.UiAction;

import com.ixtenix.util.AppUtils;

import org.springframework.util.Assert;

/**
 * UI state that enables image sharing.
 */
public final class ImageSharingStartState extends StateBase implements EventListener {
	
	/**
	 * Controller this state delegates all sharing work to; it must be set before enter() is
	 * called.
	 */
	ImageSharingController controller;

	@Override
	public void enter(StateBase previousState) {
		// Listeners added here are removed in exit(), so the state only hears notifications -9 and
		// -700 while it is active. Keep both methods in step when codes change.
		super.enter(previousState);
		
		controller.getMainProxy().eventBus
				.addListener(-9, this);
		
		controller.getMainProxy().eventBus
				.addListener(-700, this);
		
	}

	@Override
	public void exit(StateBase nextState) {
		super.exit(nextState);
		
		controller.getMainProxy().eventBus
			.removeListener(-9, this);
		
		controller.getMainProxy().eventBus
			.removeListener(-700, this);
	}

	@Override
	public void handle(UiAction action, Object actionObject, StateBase previousState) {

		// Age-gate actions skip the caller-state checks and go straight to the controller.
		if(action instanceof AgeGateAction){
			controller.onStateEntered(action);
			return;
		}
		
		// Any other action must be an ImageSharingAction, or this cast throws ClassCastException.
		switch ((ImageSharingAction) action) {
		case START: {
			// START is accepted from this state, from no state or from an ImageSharingState.
			// Assert.state throws IllegalStateException for any other caller.
			Assert.state(previousState == this || previousState == null
					|| previousState instanceof ImageSharingState, "Unknow caller state: "
					+ previousState + ", action: " + action);
			// Apart from the caller check, START does nothing in this state.
			break;
		}

		case BACK:
			// BACK, CLOSE and the buttons are accepted only when this state fired them at itself.
			// Any other caller makes Assert.state throw IllegalStateException.
			Assert.state(previousState == this, "Unknow caller state: "
					+ previousState + ", action: " + action);
			// BACK first closes an open subview. Only when there is none does it turn into CLOSE.
			if (!controller.hideStatusView()) {
				controller.uiStateManager.fire(ImageSharingAction.CLOSE);
			}
			break;

		case CLOSE: {
			Assert.state(previousState == this, "Unknow caller state: "
					+ previousState + ", action: " + action);

			// The return value is ignored here: any open subview is hidden, and the close goes on
			// either way.
			controller.hideStatusView();
			
			// If ImageSharingState is entered from another UiState, pass action to this UiState
			if(previous != null && (previous instanceof ImageSharingState)){
				// The same actionObject is forwarded, so the receiving state applies the same -26
				// rule below.
				controller.uiStateManager.fireInState(previous, ImageSharingAction.CLOSE, actionObject);
			} 
			
			// Otherwise this is the first state entered, so sharing is finished here
			else {
				// finishSharing runs before the -26 event is sent, so the controller has already
				// ended sharing when the dialog is asked to close.
				controller.finishSharing();
				
				// Ask the main proxy to close the sharing dialog
				if(actionObject == null) {
					// The -26 message is sent only when CLOSE carries no object.
					controller.getMainProxy().fireEvent(-26, null);
				}
			}
			
			
			break;
		}
		
		default:
			Assert.state(previousState == this, "Unknow caller state: "
					+ previousState + ", action: " + action);

			// When the controller allows the state, nothing is shared and no analytics event is
			// logged.
			if(controller.onStateAllowed(action, actionObject)){
				break;
			}
			
			switch ((ImageSharingAction) action) {
			case BUTTON_DEFAULT :
			case BUTTON_HARDCODED_FACEBOOK:
			case BUTTON_HARDCODED_GALLERY:
			case BUTTON_HARDCODED_MMS:
				// When the handler returns true, handle ends here, so neither the share below nor
				// the analytics log runs.
				if(controller.actionHandler != null 
					&& controller.actionHandler.handleAction(actionObject)){
					// The action handler consumed the button press
					return;
				}
				break;
			default : 
				rejectAction(action, previousState);
			}
			
			switch ((ImageSharingAction) action) { 
			case BUTTON_DEFAULT:
				// BUTTON_DEFAULT requires actionObject to be a ShareTarget, or the cast throws.
				controller.shareToApp((ShareTarget)actionObject);
				break;
			case BUTTON_HARDCODED_FACEBOOK:
				// Facebook may not share at once. promptFacebookShare can instead wait for a
				// confirmation event or send -9 when offline, yet the analytics log below runs in
				// every case.
				promptFacebookShare();
				break;
			case BUTTON_HARDCODED_GALLERY:
				controller.saveImage(true);
				break;
			case BUTTON_HARDCODED_MMS:
				controller.shareViaMms();
				break;
			
			}
			
			/* Share image additional event */
			callAnalyticsTrackerAdditionalLog();

			break;

		}
	}

	/**
	 * Logs only when both the key and the value are set on the controller.
	 */
	private void callAnalyticsTrackerAdditionalLog() {
		if (controller.additionalEventKey != null && controller.additionalEventValue != null) {
			String key = controller.additionalEventKey;
			String value = controller.additionalEventValue;
			Assert.notNull("ShareImageAdditionalEvent", "Event param cannot be NULL!");
			Assert.notNull(key, "Event key cannot be NULL!");
			Assert.notNull(value, "Event value cannot be NULL!");
			// The event name is fixed. The key and value come from the controller and are read
			// again on every share.
			AnalyticsTracker.logEvent("ShareImageAdditionalEvent", key, value);
		}
	}


	/**
	 * When offline, message -9 is sent instead of sharing. When online, sharing starts only if
	 * prepareFacebookShare returns true.
	 */
	void promptFacebookShare() {
		if (!AppUtils.isNetworkAvailable(controller.getMainProxy())) {
			controller.getMainProxy().fireEvent(-9, null);
		} else {
			if(ShareDialogUtil.prepareSharing(controller.getMainProxy(), 
					new ShareDialogUtil.ShareDialogCallback() {
				
				@Override
				public void onConfirmed() {
					controller.waitingForResult = true;
				}
			})) {
				// Runs only with an active Facebook session. Without one, the state waits for the
				// -700 confirmation in onEvent.
				controller.shareToFacebook(false);
			}
		}
	}

	@Override
	public void onEvent(int notificationCode, Object param) {
		// Every notification also goes to ShareDialogUtil. Its continue callback runs
		// promptFacebookShare again, which checks connectivity anew.
		if (notificationCode == -9) {
			// On -9 this state fires -26, the same event the CLOSE case uses to ask for the
			// sharing dialog to close.
			controller.getMainProxy().fireEvent(-26, null);
		}
		
		ShareDialogUtil.onEvent(notificationCode, param, new ShareDialogUtil.ShareDialogCallback() {
			
			@Override
			public void onConfirmed() {
				promptFacebookShare();
				
			}
		});
	}
}
