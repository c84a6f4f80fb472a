/*
 * Drives the main scene's heads-up layer. On enter it tints or clears touch-zone backgrounds,
 * builds the touch zones and button handlers the first time, and then sets which buttons show from
 * child mode, remote settings and stored preferences. Zones and swipe gestures forward numeric
 * actions to the shared TouchZoneManager's action handler, and the recorder, gallery, info and
 * grid buttons get their own tap handlers. An update-app banner is inflated from a stub when first
 * needed and hidden again after ten seconds. When the HUD is not entered or the network is down,
 * the banner is deferred through updateAppPending until the next enter.
 */
package com.ixtenix.talkingsantaginger.scene;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.touchzone.SwipeGesture;
import com.ixtenix.engine.touchzone.SwipeListener;
import com.ixtenix.engine.touchzone.TouchZone;
import com.ixtenix.engine.touchzone.TouchZoneManager;
import com.ixtenix.funnetworks.FunNetworksUtil;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.ui.touch.ButtonTouchHandler;
import com.ixtenix.funnetworks.ui.touch.TouchHandler;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.gui.RecorderButtonController;
import com.ixtenix.talkingfriends.gui.view.O7ButtonInfo;
import com.ixtenix.talkingfriends.gui.view.videosharinggallery.VideoSharingGallery;
import com.ixtenix.talkingfriends.recording.VideoRecorder;
import com.ixtenix.talkingfriends.state.UiState;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.R;
import com.ixtenix.talkingsantaginger.TouchAreas;
import com.ixtenix.util.AppUtils;
import com.ixtenix.util.ChildmodeNotification;

public final class MainHudController extends UiState {
    /**
     * Set by refreshButtons when not in child mode, the gallery preference is on and the remote
     * gallery URL is valid. The gallery tap handler reads it to choose the remote screen over the
     * local gallery.
     */
    boolean videoGalleryVisible;
    /**
     * Starts from the child-mode flag at construction, so the first refresh can already detect a
     * switch into child mode.
     */
    private boolean wasChildMode = false;
    private ImageView recorderButton;
    private View videoSharingGalleryButton;
    TextView videoGalleryBadge;
    private O7ButtonInfo buttonInfo;
    private View gridButtonLayout;
    TouchZoneManager touchZones;
    private ViewGroup hudContainer;
    Main main;
    private SceneHolder sceneHolder;
    private View updateAppView;
    /**
     * Pending auto-hide for the banner; it is null before the first show and after hideUpdateApp
     * cancels it.
     */
    private Runnable hideUpdateAppTask;
    /**
     * Set when showUpdateApp could not display the banner, and cleared once it does.
     */
    private boolean updateAppPending = false;
    /**
     * Lets onEnter run setupButtons only until it has completed once.
     */
    private boolean initialized;

    /**
     * Shares the SceneHolder's TouchZoneManager and uses its container as the HUD root. It also
     * creates a RecorderButtonController bound to the recorder views, drawables and counter
     * animation; that controller is not stored in a field.
     */
    public MainHudController(Main main, SceneHolder sceneHolder) {
        this.main = main;
        this.sceneHolder = sceneHolder;
        this.touchZones = sceneHolder.touchZones;
        this.hudContainer = this.touchZones.container;
        this.wasChildMode = TalkingFriendsApplication.isChildMode();
        VideoRecorder recorder = main.recorder;
        new RecorderButtonController(main, recorder, R.id.recorderButton, R.id.recorderCounterView, R.id.recorderCounterText, R.drawable.button_rec1, R.drawable.button_rec0, R.drawable.button_rec2, R.anim.recorder_counter_slide_down);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // Zone and view backgrounds are tinted only in debug mode. Otherwise they are fully
        // transparent.
        for (TouchZone zone : this.touchZones.zones) {
            if (TalkingFriendsApplication.isDebugMode()) {
                zone.setBackgroundColor(this.touchZones.debugColor);
            } else {
                zone.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        for (View view : this.touchZones.views) {
            if (TalkingFriendsApplication.isDebugMode()) {
                view.setBackgroundColor(this.touchZones.debugColor);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // Undoes the GONE set by onExit.
        this.hudContainer.setVisibility(View.VISIBLE);
        // setupButtons must run before refreshButtons, because refreshButtons dereferences the
        // views it looks up.
        if (!this.initialized) {
            this.setupButtons();
        }

        // refreshButtons does nothing unless entered is set.
        this.refreshButtons();
        // Retries a banner that an earlier showUpdateApp call could not display.
        if (this.updateAppPending) {
            this.showUpdateApp();
        }

        // Attached for as long as the HUD is visible; onExit detaches it.
        MainProxy.notifications.attach(this.main);
    }

    public final void showUpdateApp() {
        // Nothing happens, and nothing is marked pending, when no update URL is configured.
        if (this.main.remoteSettings.getUpdateUrl(false) != null) {
            // Only shown while the HUD is active and online; otherwise retried on the next enter
            if (entered && AppUtils.isNetworkAvailable(this.main)) {
                if (this.updateAppView == null) {
                    // The stub is inflated only the first time, so later shows reuse the same view
                    // and click listener.
                    this.updateAppView = ((ViewStub)this.main.findViewById(R.id.updateAppViewStub)).inflate();
                    this.updateAppView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // The click opens the URL from getUpdateUrl(true) with ACTION_VIEW and
                            // then finishes this activity.
                            MainHudController.this.main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainHudController.this.main.remoteSettings.getUpdateUrl(true))));
                            MainHudController.this.main.finish();
                        }
                    });
                }

                this.updateAppView.setAnimation(AnimationUtils.loadAnimation(this.main, R.anim.fade_in));
                this.updateAppView.setVisibility(View.VISIBLE);
                // A fresh hide task is created on each show and kept so hideUpdateApp can cancel
                // it; the task of an earlier show is cancelled first.
                this.updateAppView.removeCallbacks(this.hideUpdateAppTask);
                this.hideUpdateAppTask = new Runnable() {
                    @Override
                    public final void run() {
                        MainHudController.this.hideUpdateApp();
                    }
                };
                // Example: a show at time t hides the banner at t + 10 s, unless hideUpdateApp
                // runs first and removes this task.
                this.updateAppView.postDelayed(this.hideUpdateAppTask, 10000L);
                // Cleared so the next onEnter does not show the banner again.
                this.updateAppPending = false;
            } else {
                this.updateAppPending = true;
            }
        }

    }

    @Override
    public final void onExit() {
        super.onExit();
        // Hides the HUD layer and detaches the notifications attached in onEnter.
        this.hudContainer.setVisibility(View.GONE);
        MainProxy.notifications.detach();
    }

    public final void setupButtons() {
        // The base zone covers the default area and has no gesture. Every zone gets its area from
        // TouchAreas before it is registered.
        TouchZone baseZone = new TouchZone(this.main);
        this.touchZones.setZoneArea(baseZone, TouchAreas.defaultArea);
        this.touchZones.registerZone(baseZone, -5);
        TouchZone zone = new TouchZone(this.main);
        this.touchZones.setZoneArea(zone, TouchAreas.strokeArea);
        // Both stroke areas go through setupGestureZone, so a swipe on either raises the same
        // action.
        this.setupGestureZone(zone);
        zone = new TouchZone(this.main);
        this.touchZones.setZoneArea(zone, TouchAreas.secondStrokeArea);
        this.setupGestureZone(zone);
        zone = new TouchZone(this.main);
        this.touchZones.setZoneArea(zone, TouchAreas.tapArea);
        this.touchZones.registerZone(zone, 10);
        zone = new TouchZone(this.main);
        this.touchZones.setZoneArea(zone, TouchAreas.sideSwipeArea);
        // A side swipe of -1 raises action 14 and any other non-zero direction raises 13. Example:
        // -1 gives 14, then 1 gives 13, then another 1 gives nothing until a 0 arrives.
        SwipeGesture gesture = (new SwipeGesture(zone, false)).setPrimaryListener(new SwipeListener() {
            private int lastDirection = 0;

            // Fires once per change of swipe direction; 0 resets it
            @Override
            public final void onSwipe(int direction) {
                if (direction == 0) {
                    this.lastDirection = direction;
                } else {
                    try {
                        if (direction == this.lastDirection) {
                            return;
                        }

                        if (direction == -1) {
                            MainHudController.this.touchZones.actionHandler.onAction(14);
                        } else {
                            MainHudController.this.touchZones.actionHandler.onAction(13);
                        }
                    } finally {
                        // Because this is in a finally block, the direction is recorded even when
                        // onAction throws.
                        this.lastDirection = direction;
                    }
                }
            }
        });
        zone.setGesture(gesture);
        this.touchZones.registerZone(zone, 12);
        zone = new TouchZone(this.main);
        this.touchZones.setZoneArea(zone, TouchAreas.swipeArea);
        // In the swipe area the primary listener sends 7 for -1 and 6 otherwise, and the secondary
        // listener sends 8 on any change. Each listener filters repeats with its own
        // lastDirection.
        gesture = (new SwipeGesture(zone, false)).setPrimaryListener(new SwipeListener() {
            private int lastDirection = 0;

            @Override
            public final void onSwipe(int direction) {
                if (direction == 0) {
                    this.lastDirection = direction;
                } else {
                    try {
                        if (direction == this.lastDirection) {
                            return;
                        }

                        if (direction == -1) {
                            MainHudController.this.touchZones.actionHandler.onAction(7);
                        } else {
                            MainHudController.this.touchZones.actionHandler.onAction(6);
                        }
                    } finally {
                        this.lastDirection = direction;
                    }
                }
            }
        }).setSecondaryListener(new SwipeListener() {
            private int lastDirection = 0;

            @Override
            public final void onSwipe(int direction) {
                if (direction == 0) {
                    this.lastDirection = direction;
                } else {
                    try {
                        if (direction == this.lastDirection) {
                            return;
                        }

                        MainHudController.this.touchZones.actionHandler.onAction(8);
                    } finally {
                        this.lastDirection = direction;
                    }
                }
            }
        });
        zone.setGesture(gesture);
        this.touchZones.registerZone(zone, 8);
        // These views are looked up only here, so refreshButtons depends on setupButtons having
        // run.
        this.recorderButton = (ImageView)this.main.findViewById(R.id.recorderButton);
        this.videoSharingGalleryButton = this.main.findViewById(R.id.videoSharingGalleryButton);
        this.videoGalleryBadge = (TextView)this.main.findViewById(R.id.videoSharingGalleryButtonBadge);
        this.buttonInfo = (O7ButtonInfo)this.main.findViewById(R.id.buttonInfo);
        this.gridButtonLayout = this.main.findViewById(R.id.gridButtonLayout);
        // A tap toggles recording through the GameEngine singleton's recorder; touch start and
        // touch end do nothing.
        this.touchZones.setButtonHandler(this.recorderButton.getId(), new TouchHandler() {
            @Override
            public final void onTouchStart(View view, MotionEvent event) {
            }

            @Override
            public final void onTap(View view, MotionEvent event) {
                GameEngine.getInstance().recorder.toggleRecording();
            }

            @Override
            public final void onTouchEnd(View view, MotionEvent event) {
            }
        });
        this.touchZones.setButtonHandler(this.videoSharingGalleryButton.getId(), new ButtonTouchHandler() {
            @Override
            public final void onTap(View view, MotionEvent event) {
                super.onTap(view, event);
                // With a remote gallery, a tap opens screen -10 when online or dialog -8 when
                // offline; without one it opens the local video gallery.
                if (MainHudController.this.videoGalleryVisible) {
                    if (!AppUtils.isNetworkAvailable(MainHudController.this.main)) {
                        MainHudController.this.main.openDialog(-8, null);
                    } else {
                        MainHudController.this.main.openScreen(-10);
                    }
                } else {
                    MainHudController.this.main.getVideoGallery().open();
                }

                // Every tap clears the stored badge in the "prefs" file, which commit writes
                // synchronously, and hides the badge. Later refreshes then show no badge until
                // that value changes.
                MainHudController.this.main.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("videoGalleryBadge", "").commit();
                MainHudController.this.videoGalleryBadge.setText("");
                MainHudController.this.videoGalleryBadge.setVisibility(View.GONE);
            }
        });
        this.touchZones.setButtonHandler(this.buttonInfo.getId(), new ButtonTouchHandler() {
            @Override
            public final void onTap(View view, MotionEvent event) {
                super.onTap(view, event);
                // The info button sends -10 through Main's static action handler.
                Main.getActionHandler().onAction(-10);
            }
        });
        this.touchZones.setButtonHandler(this.gridButtonLayout.getId(), new ButtonTouchHandler() {
            @Override
            public final void onTap(View view, MotionEvent event) {
                super.onTap(view, event);
                Main.getActionHandler().onAction(-11);
            }
        });
        // All four buttons start hidden; the refreshButtons call that onEnter makes right after
        // decides which of them to show.
        this.initialized = true;
        this.gridButtonLayout.setVisibility(View.GONE);
        this.buttonInfo.setVisibility(View.GONE);
        this.recorderButton.setVisibility(View.GONE);
        this.videoSharingGalleryButton.setVisibility(View.GONE);
    }

    /**
     * Both listeners raise action 9 on each change of swipe direction. Each keeps its own
     * lastDirection, and a 0 resets it.
     */
    private void setupGestureZone(TouchZone zone) {
        SwipeGesture gesture = (new SwipeGesture(zone, false)).setPrimaryListener(new SwipeListener() {
            private int lastDirection = 0;

            @Override
            public final void onSwipe(int direction) {
                if (direction == 0) {
                    this.lastDirection = direction;
                } else {
                    try {
                        if (direction == this.lastDirection) {
                            return;
                        }

                        MainHudController.this.touchZones.actionHandler.onAction(9);
                    } finally {
                        this.lastDirection = direction;
                    }
                }
            }
        }).setSecondaryListener(new SwipeListener() {
            private int lastDirection = 0;

            @Override
            public final void onSwipe(int direction) {
                if (direction == 0) {
                    this.lastDirection = direction;
                } else {
                    try {
                        if (direction == this.lastDirection) {
                            return;
                        }

                        MainHudController.this.touchZones.actionHandler.onAction(9);
                    } finally {
                        this.lastDirection = direction;
                    }
                }
            }
        });
        zone.setGesture(gesture);
        this.touchZones.registerZone(zone, 9);
    }

    /**
     * Recomputes which HUD buttons are visible. The gallery flag is read from the preferences
     * named by getPreferencesName(), while the badge comes from the "prefs" file.
     */
    public final void refreshButtons() {
        if (entered) {
            SharedPreferences preferences = this.main.getSharedPreferences(this.main.getPreferencesName(), Context.MODE_PRIVATE);
            boolean childMode = TalkingFriendsApplication.isChildMode();
            boolean gridEnabled = this.main.remoteSettings.getGridSettings().isEnabled();
            // In child mode the grid is only shown when cached grid data exists
            boolean showGrid = !(childMode && GridManager.getCachedGrid(this.main) == null || !gridEnabled);
            boolean childModeNow = TalkingFriendsApplication.isChildMode();
            boolean galleryEnabled = preferences.getBoolean("videoGallery", true);
            boolean hasTopGallery = VideoSharingGallery.getInstance().topGalleryList != null && !VideoSharingGallery.getInstance().topGalleryList.isEmpty();
            // The local-gallery case needs an invalid remote URL, whereas videoGalleryVisible
            // needs a valid one, so the URL check keeps the two cases apart.
            boolean showLocalGallery = !childModeNow && galleryEnabled && hasTopGallery && !FunNetworksUtil.isValid(this.main.remoteSettings.gallerySettings.url);
            this.videoGalleryVisible = !TalkingFriendsApplication.isChildMode() && preferences.getBoolean("videoGallery", true) && FunNetworksUtil.isValid(this.main.remoteSettings.gallerySettings.url);
            boolean showRecorder = !childMode;
            // The gallery button shows when either the local or the remote gallery applies.
            this.videoSharingGalleryButton.setVisibility(!showLocalGallery && !this.videoGalleryVisible ? View.GONE : View.VISIBLE);
            String badge = this.main.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("videoGalleryBadge", "");
            this.videoGalleryBadge.setText(badge);
            // An empty badge string hides the badge.
            this.videoGalleryBadge.setVisibility(!badge.equals("") ? View.VISIBLE : View.GONE);
            this.gridButtonLayout.setVisibility(showGrid ? View.VISIBLE : View.GONE);
            this.buttonInfo.setVisibility(View.VISIBLE);
            // Without the grid button, the info button gets a placeholder background; with it,
            // setting resource 0 removes the background.
            if (!showGrid) {
                this.buttonInfo.setBackgroundResource(com.ixtenix.talkingfriends.R.drawable.grid_icon_placeholder);
            } else {
                this.buttonInfo.setBackgroundResource(0);
            }

            this.recorderButton.setVisibility(showRecorder ? View.VISIBLE : View.GONE);
            // wasChildMode changes only while the scene is entered. A switch to child mode that
            // happens elsewhere is therefore still announced on a later refresh here.
            if (this.sceneHolder.sceneController.entered) {
                // A notification is shown only when child mode goes from false to true; a change
                // from true to true or from true to false shows nothing.
                if (!this.wasChildMode && childMode) {
                    ChildmodeNotification notification = new ChildmodeNotification(this.main);
                    notification.addChildmodeBubble();
                    notification.enabled = true;
                    MainProxy.notifications.show(notification);
                }

                this.wasChildMode = childMode;
            }
        }

    }

    /**
     * Hides the banner and cancels any pending auto-hide. It does nothing if the banner was never
     * inflated or is already hidden. The auto-hide task calls it, and so does SceneController when
     * it hides its buttons.
     */
    public final void hideUpdateApp() {
        if (this.updateAppView != null && this.updateAppView.getVisibility() == View.VISIBLE) {
            // The fade-out is set only when the view is actually on screen.
            if (this.updateAppView.isShown()) {
                this.updateAppView.setAnimation(AnimationUtils.loadAnimation(this.main, R.anim.fade_out));
            }

            this.updateAppView.setVisibility(View.GONE);
            if (this.hideUpdateAppTask != null) {
                this.updateAppView.removeCallbacks(this.hideUpdateAppTask);
                this.hideUpdateAppTask = null;
            }
        }

    }
}
