/*
 * Touch listener for a button bound to one installed app. After the base class handles the
 * release, it fires BUTTON_DEFAULT on the controller's state manager with the ShareTarget captured
 * when the button was built.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.listener.ButtonTouchListener;

final class DefaultButtonTouchListener extends ButtonTouchListener {
    final ImageSharingController controller;
    final ShareTarget shareTarget;

    DefaultButtonTouchListener(ImageSharingController anImageSharingController, boolean v, int colorFilter,
                               ShareTarget shareTarget) {
        super(v, colorFilter);
        this.controller = anImageSharingController;
        this.shareTarget = shareTarget;

    }

    @Override
    public void onRelease(View v, MotionEvent event) {
        super.onRelease(v, event);
        // A disabled view still gets the base release handling but fires no action.
        if (v.isEnabled()) {
            controller.uiStateManager.fire(ImageSharingAction.BUTTON_DEFAULT, shareTarget);
        }
    }
}
