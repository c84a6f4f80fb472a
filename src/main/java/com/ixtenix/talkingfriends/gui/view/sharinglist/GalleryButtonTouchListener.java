/*
 * Touch listener for the fixed gallery button. When an enabled view is released, it wraps the
 * group key in a new ShareTarget and fires BUTTON_HARDCODED_GALLERY on the controller's state
 * manager, which the age check always lets through.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import android.view.MotionEvent;
import android.view.View;

import com.ixtenix.funnetworks.ui.listener.ButtonTouchListener;

final class GalleryButtonTouchListener extends ButtonTouchListener {
    final ImageSharingController controller;
    final String keyName;

    GalleryButtonTouchListener(ImageSharingController anImageSharingController, boolean v, int colorFilter,
                               String keyName) {
        super(v, colorFilter);
        this.controller = anImageSharingController;
        this.keyName = keyName;
    }

    @Override
    public void onRelease(View v, MotionEvent event) {
        super.onRelease(v, event);
        if (v.isEnabled()) {
            // Only groupId is filled in; there is no installed app behind this entry.
            ShareTarget s = new ShareTarget();
            s.groupId = keyName;
            controller.uiStateManager.fire(ImageSharingAction.BUTTON_HARDCODED_GALLERY, s);
        }
    }
}
