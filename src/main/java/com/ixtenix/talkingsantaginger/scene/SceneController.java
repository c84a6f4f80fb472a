/*
 * Shows the main scene layout on enter and registers the scene buttons with the shared
 * TouchZoneManager the first time. It reports scene shown and hidden to Main. An enter counter
 * makes Main.onFirstShow run only on the first enter. setButtonsVisible toggles the button frames
 * on the UI thread; when hiding, it also closes overlays and the HUD's update banner.
 */
package com.ixtenix.talkingsantaginger.scene;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixtenix.engine.touchzone.TouchZoneManager;
import com.ixtenix.talkingfriends.state.UiState;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.R;

public final class SceneController extends UiState {
    private boolean buttonsRegistered;
    private RelativeLayout sceneLayout;
    private int enterCount;
    Main main;
    private final TouchZoneManager touchZones;

    public SceneController(Main main, TouchZoneManager touchZones) {
        this.main = main;
        this.touchZones = touchZones;
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // The layout is looked up again on every enter.
        this.sceneLayout = (RelativeLayout)this.main.findViewById(R.id.scene);
        this.sceneLayout.setVisibility(View.VISIBLE);
        this.setButtonsVisible(true);
        // Buttons are registered on the first enter only. buttonPaw and buttonFire pass an extra
        // value to the registerButton overload.
        if (!this.buttonsRegistered) {
            this.touchZones.registerButton(R.id.buttonTrain, 11);
            this.touchZones.registerButton(R.id.buttonPaw, 1, 17);
            this.touchZones.registerButton(R.id.buttonFire, 2, 16);
            this.touchZones.registerButton(R.id.buttonGift, 3);
            this.touchZones.registerButton(R.id.buttonPostcard, 4);
            this.buttonsRegistered = true;
        }

        // Example: the first enter makes enterCount 1 and calls onFirstShow; later enters skip
        // that call but still call onSceneShown.
        ++this.enterCount;
        if (this.enterCount == 1) {
            this.main.onFirstShow();
        }

        this.main.onSceneShown();
    }

    @Override
    public final void onExit() {
        super.onExit();
        this.main.onSceneHidden();
    }

    /**
     * The change is posted through runOnUiThread, so it takes effect on the UI thread even when
     * the method is called from another thread.
     */
    public final void setButtonsVisible(boolean visible) {
        this.main.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SceneController.this.main.findViewById(R.id.btnFrame).setVisibility(visible ? View.VISIBLE : View.GONE);
                SceneController.this.main.findViewById(R.id.recAndVideoBtnZone).setVisibility(visible ? View.VISIBLE : View.GONE);
                SceneController.this.main.findViewById(R.id.infoAndGridBtnZone).setVisibility(visible ? View.VISIBLE : View.GONE);
                if (!visible) {
                    SceneController.this.main.getOverlays().hide();
                    // Hiding the buttons also hides the update banner through the HUD held by
                    // Main's sceneHolder.
                    SceneController.this.main.sceneHolder.hud.hideUpdateApp();
                }
            }
        });
    }
}
