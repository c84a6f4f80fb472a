/*
 * Builds the app at launch and forwards the activity's lifecycle to it. onCreate sets things up in
 * dependency order: the engine before the recorder taken from it, mainState before the scenes its
 * factories create, and the wallet before the add-on and gold coin managers that take it. The
 * shake detector listens for events -1, -2 and -7, which onResume, onPause and onDestroy fire.
 * Once all is built, the scene controller is entered and the state manager starts mainState. The
 * inner helpers share this activity's state and views.
 */
package com.ixtenix.talkingsantaginger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixtenix.engine.GameEngine;
import com.ixtenix.funnetworks.push.PushHandler;
import com.ixtenix.statemachine.StateManager;
import com.ixtenix.talkingfriends.DialogManager;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.RemoteSettings;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOnManager;
import com.ixtenix.engine.animation.AnimationImage;
import com.ixtenix.talkingfriends.gui.view.videosharinggallery.VideoGalleryScreen;
import com.ixtenix.talkingfriends.gui.view.videosharinggallery.VideoSharingGallery;
import com.ixtenix.talkingfriends.platform.StorePlatform;
import com.ixtenix.talkingfriends.recording.VideoRecorder;
import com.ixtenix.talkingfriends.vca.GoldCoinsManager;
import com.ixtenix.talkingfriends.vca.VcaManager;
import com.ixtenix.talkingsantaginger.actions.SantaIntroAction;
import com.ixtenix.talkingsantaginger.scene.SceneHolder;
import com.ixtenix.talkingsantaginger.sensor.ShakeDetector;
import com.ixtenix.talkingsantaginger.state.MainState;
import com.ixtenix.util.CrashReporter;
import com.ixtenix.util.OnScreenLog;

import java.io.File;

/**
 * The launcher activity. It builds the engine, the scene and the managers, and hands the app's
 * lifecycle on to them.
 */
public class Main extends MainProxy {

	/**
	 * Static, so the state manager outlives this instance and is reached through the static
	 * getters.
	 */
	private static StateManager stateManager;

	public SceneHolder sceneHolder;
	public VideoRecorder recorder;
	public RemoteSettings remoteSettings;
	public UiHelper uiHelper;
	public boolean postcardHandled;
	public AnimationImage postcardImage;
	public MainState mainState;
	public VcaManager vcaManager;
	public AddOnManager addOnManager;
	public GoldCoinsManager goldCoinsManager;
	public ShakeDetector shakeDetector;
	public CrashReporter crashReporter;

	private final StartupHelper startupHelper = new StartupHelper();
	private final ExtrasHelper extrasHelper = new ExtrasHelper();
	private final Overlays overlays = new Overlays();
	private VideoGalleryScreen videoGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		uiHelper = new UiHelper();
		uiHelper.buttons = findViewById(R.id.btnFrame);
		remoteSettings = new RemoteSettings(this);

		GameEngine engine = new GameEngine(this);
		recorder = engine.recorder;
		stateManager = new StateManager();
		mainState = new MainState(this);
		sceneHolder = new SceneHolder(this);
		// Both scenes come from mainState's factories, so mainState must exist first.
		sceneHolder.listeningScene = mainState.getListeningSceneFactory().create();
		sceneHolder.talkingScene = mainState.getTalkingSceneFactory().create();

		dialogManager = new DialogManager(this);
		dialogManager.setPushHandler(new PushHandler(this));
		dialogManager.inAppBillingIdUpgrade = TalkingFriendsApplication.getSetting("fullVersionProductId");
		purchaseManager = new StorePlatform().createPurchaseManager(this);

		// The wallet loads in the background; the managers built next get it before its account
		// exists.
		vcaManager = new VcaManager(this);
		addOnManager = new AddOnManager(this, eventBus, vcaManager);
		goldCoinsManager = new GoldCoinsManager(this, eventBus, addOnManager, vcaManager);

		shakeDetector = new ShakeDetector(this);
		eventBus.addListener(-1, shakeDetector);
		eventBus.addListener(-2, shakeDetector);
		eventBus.addListener(-7, shakeDetector);

		crashReporter = new CrashReporter(this);
		// Uncaught exceptions on any thread without their own handler go to the crash reporter; a
		// log file already on disk is shown at start.
		Thread.setDefaultUncaughtExceptionHandler(crashReporter);
		if (new File(CrashReporter.getLogPath()).exists()) {
			crashReporter.showLog();
		}
		if (TalkingFriendsApplication.isDebugMode()) {
			OnScreenLog.init(this, (RelativeLayout) findViewById(R.id.topLevel), 5);
		}
		// The first getInstance prepares the storage files and posts the load of the lists.
		VideoSharingGallery.getInstance();
		videoGallery = new VideoGalleryScreen(this);

		// The scene controller is entered before the first state starts, so the state finds it
		// active.
		sceneHolder.sceneController.onEnter();
		stateManager.start(mainState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		fireEvent(-1, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		fireEvent(-2, null);
	}

	@Override
	protected void onDestroy() {
		// Fired before super.onDestroy() so listeners run while the activity is still intact.
		fireEvent(-7, null);
		super.onDestroy();
	}

	/** While soft-paused no sound plays: the train sound holds a pause, the sound player the rest. */
	@Override
	public void softPause() {
		// The guard pairs pushPause and popPause: repeated softPause calls add only one pause.
		if (!isAppSoftPaused()) {
			mainState.pushPause();
			GameEngine.getInstance().soundPlayer.paused = true;
		}
		super.softPause();
	}

	@Override
	public void softResume() {
		if (isAppSoftPaused()) {
			mainState.popPause();
			GameEngine.getInstance().soundPlayer.paused = false;
		}
		super.softResume();
	}

	public static StateManager getStateManager() {
		return stateManager;
	}

	/** Touches and HUD buttons send their actions to the state manager. */
	public static StateManager getActionHandler() {
		// Same object as getStateManager(); only the name differs for callers.
		return stateManager;
	}

	public void sendAction(int action) {
		stateManager.fireAction(action);
	}

	public StartupHelper getStartupHelper() {
		return startupHelper;
	}

	public ExtrasHelper getExtrasHelper() {
		return extrasHelper;
	}

	public Overlays getOverlays() {
		return overlays;
	}

	public VideoGalleryScreen getVideoGallery() {
		return videoGallery;
	}

	/** Opens a remote screen; -10 is the video gallery page. */
	public void openScreen(int screenId) {
		// Other ids are ignored.
		if (screenId == -10) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(remoteSettings.gallerySettings.url)));
		}
	}

	@Override
	public void updateChildModeState() {
		sceneHolder.refreshHud();
	}

	public void onFirstShow() {
		sceneHolder.hud.showUpdateApp();
	}

	public void onSceneShown() {
		sceneHolder.refreshHud();
	}

	public void onSceneHidden() {
		// The check keeps onExit from running on a HUD that is not entered.
		if (sceneHolder.hud.entered) {
			sceneHolder.hud.onExit();
		}
	}

	public void onPostcardStart() {
		sceneHolder.hud.hideUpdateApp();
	}

	/** The flash is the photo's moment: the buttons are kept out of it. */
	public void onCameraFlash() {
		uiHelper.buttons.setVisibility(View.INVISIBLE);
	}

	public void onPostcardEnd() {
		// Posted to the UI thread, so callers on other threads may call this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				uiHelper.buttons.setEnabled(true);
				uiHelper.buttons.setVisibility(View.VISIBLE);
			}
		});
	}

	/** Start-up steps that run before the scene is handed to the user: the intro, once. */
	public final class StartupHelper {
		/**
		 * introDue is whether the intro is still to run in this start-up; introPlayed keeps it
		 * from ever being due twice.
		 */
		private boolean introDue;
		private boolean introPlayed;

		public void prepare() {
			// After the intro has played, prepare leaves nothing due.
			introDue = !introPlayed;
		}

		/** Returns true while a step is due; with run set, the step is started. */
		public boolean check(boolean run) {
			// Example: after prepare(), check(false) returns true without playing; check(true)
			// returns true and plays; any later check returns false.
			if (!introDue) {
				return false;
			}
			if (run) {
				introDue = false;
				introPlayed = true;
				new SantaIntroAction().playAnimation();
			}
			return true;
		}
	}

	/** The extras screen: the about dialog. */
	public final class ExtrasHelper {
		public void open() {
			openDialog(-3, null);
		}
	}

	/** The white flash overlay over the scene. */
	public final class Overlays {
		public void hide() {
			findViewById(R.id.surfaceoverlay).setVisibility(View.GONE);
		}
	}

	public static final class UiHelper {
		public View buttons;
	}
}
