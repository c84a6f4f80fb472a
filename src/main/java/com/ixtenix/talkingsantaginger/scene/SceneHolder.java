/*
 * Creates the scene's TouchZoneManager on the scene view with Main's action handler, along with
 * the HUD and scene controllers that share it. refreshHud enters the HUD if it has not been
 * entered; otherwise it only recomputes the HUD's buttons.
 */
package com.ixtenix.talkingsantaginger.scene;

import android.view.ViewGroup;

import com.ixtenix.engine.touchzone.TouchZoneManager;
import com.ixtenix.talkingfriends.scene.TalkingSceneBase;
import com.ixtenix.talkingfriends.scene.ListeningSceneBase;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.R;

public final class SceneHolder {
    public final MainHudController hud;
    public boolean busy;
    public SceneController sceneController;
    public ListeningSceneBase listeningScene;
    public TalkingSceneBase talkingScene;
    public boolean initialized;
    private final Main main;
    TouchZoneManager touchZones;

    public SceneHolder(Main main) {
        this.main = main;
        ViewGroup scene = (ViewGroup)this.main.findViewById(R.id.scene);
        // The manager must exist before the HUD is built, because the MainHudController
        // constructor reads touchZones and its container.
        this.touchZones = new TouchZoneManager(Main.getActionHandler(), scene);
        this.hud = new MainHudController(this.main, this);
        this.sceneController = new SceneController(this.main, this.touchZones);
    }

    public final void refreshHud() {
        if (!this.hud.entered) {
            this.hud.onEnter();
        } else {
            this.hud.refreshButtons();
        }

    }
}
