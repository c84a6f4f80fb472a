/*
 * Drives the main interactive screen as a root state: onAction maps integer inputs to animations,
 * sounds, dialogs and scene transitions, while onEvent stops a running gesture cycle or fire loop.
 * onEnter starts the shared listening and talking scenes, shows the start screen on the first
 * entry only, and starts a self-rescheduling train-sound chain tied to the entry time. Several
 * actions are kept in fields and recycled, so later inputs or events can stop or redirect the
 * current one. Tap counts, a pause depth for the train sound and postcard hooks are updated from
 * outside onAction, and the start screen and input -2 set an engine pending task before playing a
 * transition.
 */
package com.ixtenix.talkingsantaginger.state;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.ads.AdTimer;
import com.ixtenix.engine.GameEngine;
import com.ixtenix.engine.animation.AnimatingThread;
import com.ixtenix.funnetworks.tools.FunNetworksTools;
import com.ixtenix.statemachine.State;
import com.ixtenix.statemachine.StateManager;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.scene.ListeningSceneFactory;
import com.ixtenix.talkingfriends.scene.ReactionsBase;
import com.ixtenix.talkingfriends.scene.TalkingScene;
import com.ixtenix.talkingfriends.scene.TalkingSceneBase;
import com.ixtenix.talkingfriends.scene.SceneTransition;
import com.ixtenix.talkingfriends.scene.TalkingSceneFactory;
import com.ixtenix.talkingfriends.scene.ListeningScene;
import com.ixtenix.talkingfriends.scene.ListeningSceneBase;
import com.ixtenix.talkingsantaginger.Main;
import com.ixtenix.talkingsantaginger.actions.BaseAction;
import com.ixtenix.talkingsantaginger.actions.BellSwipeAction;
import com.ixtenix.talkingsantaginger.actions.BellsShakeAction;
import com.ixtenix.talkingsantaginger.actions.GingerFireAction;
import com.ixtenix.talkingsantaginger.actions.GingerGiftAction;
import com.ixtenix.talkingsantaginger.actions.SantaGrabAction;
import com.ixtenix.talkingsantaginger.actions.touch.GingerKicksAction;
import com.ixtenix.talkingsantaginger.actions.touch.SantaFaceHitAction;
import com.ixtenix.talkingsantaginger.actions.touch.SlapLeftAction;
import com.ixtenix.talkingsantaginger.actions.touch.SlapRightAction;
import com.ixtenix.talkingsantaginger.actions.touch.TickleAction;
import com.ixtenix.talkingsantaginger.action.idle.GingerBlinkIdle;
import com.ixtenix.talkingsantaginger.action.idle.SantaBlinkIdle;
import com.ixtenix.talkingsantaginger.action.idle.SantaYawnIdle;
import com.ixtenix.talkingsantaginger.action.postcard.PostcardAction;
import com.ixtenix.talkingsantaginger.action.reaction.RandomHeadPicker;
import com.ixtenix.talkingsantaginger.action.gesture.GestureCycle;
import com.ixtenix.talkingsantaginger.action.sound.TrainSound;
import com.ixtenix.talkingsantaginger.action.sound.WhistleSound;
import com.ixtenix.talkingsantaginger.scene.SceneHolder;
import com.ixtenix.util.AppUtils;
import com.ixtenix.util.RandomQueue;
import com.ixtenix.util.WeightedPicker;

import java.util.Random;

import org.springframework.util.Assert;

public final class MainState extends State {
	/**
	 * Weights for the idle picker used on input -3, where index 0 plays a Santa blink, 1 a Ginger
	 * blink and 2 a Santa yawn; with no favoured indices the regular queue holds 0, 0, 1, 1, 2.
	 */
	private static final int[] weights = new int[] { 2, 2, 1 };

	private static Random random = new Random();

	/**
	 * Static, so it is shared by every MainState instance; it is written only through
	 * setActiveAction and clearActiveAction.
	 */
	private static BaseAction activeAction;

	/**
	 * Static entry timestamp; each train-sound chain compares its captured copy against it, so a
	 * later entry ends all earlier chains.
	 */
	private static long lastEnterTime;

	private final ListeningSceneFactory listeningSceneFactory;

	private final TalkingSceneFactory talkingSceneFactory;

	private GestureCycle gestureCycle;

	private GingerFireAction fireAction;

	private GingerGiftAction giftAction;

	private BellSwipeAction bellSwipeAction;

	private TickleAction tickleAction;

	private WeightedPicker picker;

	private int enterCount;

	/**
	 * Counted up by incrementTaps and compared against tapTarget when input 15 arrives.
	 */
	private int tapCount;

	/**
	 * Zero means no target has been chosen yet; input 15 then picks one from 3 to 5.
	 */
	private int tapTarget;

	private WhistleSound whistleSound;

	private TrainSound trainSound;

	/**
	 * Nesting counter: while it is above zero the train chain keeps rescheduling but plays no
	 * sound.
	 */
	private int pauseDepth;

	private final StateManager stateManager;

	final Main main;

	public MainState(Main main) {
		this.main = main;
		stateManager = Main.getStateManager();

		// Each create call builds a new scene with its own RandomHeadPicker, so scenes never share
		// a reactions object.
		listeningSceneFactory = new ListeningSceneFactory() {
			@Override
			public ListeningSceneBase create() {
				return new ListeningScene(new RandomHeadPicker());
			}
		};
		talkingSceneFactory = new TalkingSceneFactory() {
			@Override
			public TalkingSceneBase create() {
				return new TalkingScene(new RandomHeadPicker());
			}
		};
	}

	// Plays the train sound every 7-14 seconds until the state is entered again.
	private synchronized void scheduleRepeat() {
		// Captured so the callback can tell whether the state was entered again after this chain
		// began.
		final long enterTime = lastEnterTime;
		// nextInt(7) yields 0 to 6, so the delay runs from 7000 to 13000 ms, for example 3 gives
		// 10000 ms.
		long delay = (random.nextInt(7) + 7) * 1000;

		GameEngine.getInstance().handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (MainState.this) {
					// The check and the reschedule happen under the same lock, so a chain either
					// continues or stops as a whole.
					if (enterTime == lastEnterTime) {
						playTrainSound();
						scheduleRepeat();
					}
				}
			}
		}, delay);
	}

	@Override
	public void onEnter(Integer action, State previous) {
		super.onEnter(action, previous);

		// A new picker is created on every entry, discarding any queues built during the previous
		// one.
		picker = new WeightedPicker(weights);

		SceneHolder sceneHolder = main.sceneHolder;
		if (!sceneHolder.initialized) {
			Assert.state(!sceneHolder.initialized, "Already initialized");
			sceneHolder.listeningScene.init();
			sceneHolder.initialized = true;
		}
		// Scenes are started only when not already running, so re-entering does not start them
		// twice.
		if (!sceneHolder.listeningScene.started) {
			sceneHolder.listeningScene.start();
		}
		if (!sceneHolder.talkingScene.started) {
			sceneHolder.talkingScene.start();
		}

		// The post-increment makes this true on the first entry only.
		if (enterCount++ == 0)
			showStartScreen();

		lastEnterTime = System.currentTimeMillis();
		scheduleRepeat();

		// The entry action is forwarded unless it is null or -1, and -2 is forwarded only when
		// there was a previous state; entering with -2 from no state does not re-fire it.
		if (action != null && action != -1
				&& (action != -2 || previous != null)) {
			Main.getStateManager().fireAction(action);
		}
	}

	@Override
	public void onExit(Integer input, State state) {
		super.onExit(input, state);
		SceneHolder sceneHolder = main.sceneHolder;
		// Exit expects the talking scene to be running. It stops it before the listening scene.
		Assert.state(sceneHolder.talkingScene.started);
		sceneHolder.talkingScene.stop();
		sceneHolder.listeningScene.stop();
	}

	@Override
	public State onAction(int input) {
		// Without the unlocked features these touch reactions fall back to the tickle action.
		if (!TalkingFriendsApplication.isFeatureUnlocked()) {
			switch (input) {
			case 6:
			case 7:
			case 8:
			case 10:
				input = 9;
				break;
			default:
				break;
			}
		}
		// Every handled input returns this state; an input with no case throws
		// IllegalStateException.
		switch (input) {
		case -1:
			showStartScreen();
			break;
		case -2:
			main.getStartupHelper().prepare();

			Runnable task = new Runnable() {
				@Override
				public void run() {
					// The task may run after the state has been left, so it does nothing unless
					// the state is still active.
					if (active) {
						if (checkLaunchReady()) {
							main.sendAction(-2);
						} else {
							// Dialog -19 is tried first; dialog -16 is tried only if none opened
							// and the notification preference key exists; the HUD is refreshed
							// only when neither dialog opened.
							Dialog p = main.openDialog(-19, null);
							if (p == null && main.getSharedPreferences(main.getPackageName() + "_preferences", Context.MODE_PRIVATE).contains("askedNotifications")) {
								p = main.openDialog(-16, null);
							}
							if (p == null) {
								main.sceneHolder.refreshHud();
							}
						}
					}
				}
			};

			// The task is stored on the engine before the transition starts playing.
			GameEngine.getInstance().pendingTask = task;

			new SceneTransition(Main.getStateManager(), null, "default", 0).playAnimation();
			break;
		case -10:
			if (TalkingFriendsApplication.isExtrasEnabled()) {
				main.getExtrasHelper().open();
			} else {
				main.sendAction(-1);
			}
			break;
		case -11:
			if (FunNetworksTools.getInfo(main) != null
					&& !AppUtils.isRestricted(main)) {
				main.openDialog(-8, null);
			} else {
				main.sendAction(-3);
			}
			break;
		case 1:
			if (gestureCycle == null) {
				gestureCycle = new GestureCycle();
			}
			gestureCycle = gestureCycle.next();
			gestureCycle.playAnimation();
			break;
		case 2:
			if (fireAction == null) {
				fireAction = new GingerFireAction();
			}
			// recycle returns the instance to play, and keeping it in the field lets endFireLoop
			// flag that same instance.
			fireAction = fireAction.recycle();
			fireAction.playAnimation();
			break;
		case 3:
			if (giftAction == null) {
				giftAction = new GingerGiftAction();
			}
			giftAction = giftAction.recycle();
			giftAction.playAnimation();
			break;
		case 16:
			endFireLoop();
			break;
		case 17:
			stopGestureCycle();
			break;
		case 15:
			// Input 15 never counts a tap itself; for example with a target of 4, the grab plays
			// on the first input 15 seen after four incrementTaps calls, and both counters go back
			// to zero.
			if (tapTarget == 0) {
				tapTarget = random.nextInt(3) + 3;
			}
			if (tapCount >= tapTarget) {
				tapTarget = 0;
				tapCount = 0;
				(new SantaGrabAction()).playAnimation();
			}
			break;
		case 9:
			startTickle();
			break;
		case 10:
			(new GingerKicksAction()).playAnimation();
			break;
		case -5:
			break;
		case 6:
			(new SlapRightAction()).playAnimation();
			break;
		case 7:
			(new SlapLeftAction()).playAnimation();
			break;
		case 8:
			(new SantaFaceHitAction()).playAnimation();
			break;
		case 4:
			(new PostcardAction()).playAnimation();
			break;
		case 5:
			(new BellsShakeAction()).playAnimation();
			break;
		case 11:
			playWhistle();
			break;
		case 12:
			// Inputs 12, 13 and 14 share one swipe action: the first creates it with the given
			// direction, later ones replace it through toggleDirection.
			if (bellSwipeAction == null) {
				bellSwipeAction = new BellSwipeAction("click");
			}
			else {
				bellSwipeAction = bellSwipeAction.toggleDirection("click");
			}
			bellSwipeAction.playAnimation();
			break;
		case 13:
			if (bellSwipeAction == null) {
				bellSwipeAction = new BellSwipeAction("left");
			}
			else {
				bellSwipeAction = bellSwipeAction.toggleDirection("left");
			}
			bellSwipeAction.playAnimation();
			break;
		case 14:
			if (bellSwipeAction == null) {
				bellSwipeAction = new BellSwipeAction("right");
			}
			else {
				bellSwipeAction = bellSwipeAction.toggleDirection("right");
			}
			bellSwipeAction.playAnimation();
			break;
		case -3:
			// Builds the pick queues on first use; favoured indices are kept out of the regular queue.
			if (picker.regularQueue == null) {
				picker.regularQueue = new RandomQueue<>();
				nextIndex: for (int index = 0; index < picker.weights.length; index++) {
					if (picker.favoredIndices != null) {
						for (int slot = 0; slot < picker.favoredIndices.length; slot++) {
							if (picker.favoredIndices[slot] == index) {
								continue nextIndex;
							}
						}
					}
					for (int copy = 0; copy < picker.weights[index]; copy++) {
						picker.regularQueue.add(index);
					}
				}
				if (picker.favoredIndices != null) {
					picker.favoredQueue = new RandomQueue<>();
					picker.favoredWeights = new int[picker.favoredIndices.length];
					for (int slot = 0; slot < picker.favoredIndices.length; slot++) {
						picker.favoredWeights[slot] = picker.weights[picker.favoredIndices[slot]];
						for (int copy = 0; copy < picker.favoredWeights[slot]; copy++) {
							picker.favoredQueue.add(picker.favoredIndices[slot]);
						}
					}
				}
				picker.favoredRemaining = picker.favoredStreak;
			}
			int picked;
			// Favoured and regular draws alternate by streak: with favoredStreak 2 the sequence is
			// favoured, favoured, regular, then repeats; with 0 every draw is regular.
			if (picker.favoredRemaining > 0) {
				picker.favoredRemaining--;
				picked = picker.favoredQueue.next().intValue();
			} else {
				picker.favoredRemaining = picker.favoredStreak;
				picked = picker.regularQueue.next().intValue();
			}
			switch (picked) {
			case 0:
				new SantaBlinkIdle().playAnimation();
				break;
			case 1:
				new GingerBlinkIdle().playAnimation();
				break;
			case 2:
				new SantaYawnIdle().playAnimation();
				break;
			default:
				break;
			}
			// The ad trigger fires only after more than AdTimer.minInterval ms have passed since
			// the last trigger.
			if ((System.currentTimeMillis() - AdTimer.getInstance().lastTriggerTime) > AdTimer.minInterval) {
				AdTimer.getInstance().trigger(AdTimer.defaultTrigger);
			}
			break;
		default:
			throw new IllegalStateException("Unhandled action on MainState "
					+ input);
		}
		return this;
	}

	@Override
	public void onEvent(int input) {
		// Events only flag the current gesture cycle or fire action; nothing happens when that
		// action has not been created yet.
		switch (input) {
		case 1:
			stopGestureCycle();
			break;
		case 2:
			endFireLoop();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isRoot() {
		return true;
	}

	@Override
	public ListeningSceneFactory getListeningSceneFactory() {
		return listeningSceneFactory;
	}

	@Override
	public TalkingSceneFactory getTalkingSceneFactory() {
		return talkingSceneFactory;
	}

	@Override
	public ReactionsBase createReactions() {
		return new RandomHeadPicker();
	}

	@Override
	public AnimatingThread createEnterAnimation() {
		return new SceneTransition(stateManager, this, "default", 0);
	}

	private synchronized void playWhistle() {
		String item = null;
		// A new whistle starts only when none is playing; its variant depends on whether the last
		// train sound is still playing.
		if (whistleSound == null || !whistleSound.playing) {
			if (trainSound != null && trainSound.playing) {
				item = "train_whistle";
			} else {
				item = "train_undertoned_whistle";
			}
			whistleSound = new WhistleSound(item);
			GameEngine.getInstance().playSound(whistleSound);
		}
	}

	private synchronized void playTrainSound() {
		if (pauseDepth <= 0) {
			// The reference is kept so stopTrainSound cancels the most recent train sound.
			trainSound = new TrainSound();
			GameEngine.getInstance().playSound(trainSound);
		}
	}

	public synchronized void pushPause() {
		pauseDepth++;
	}

	public synchronized void popPause() {
		pauseDepth--;
	}

	public synchronized void stopTrainSound() {
		if (trainSound != null) {
			trainSound.cancel();
		}
	}

	public void startTickle() {
		// Starting the tickle resets the tap count used by input 15.
		tapCount = 0;
		if (tickleAction == null) {
			tickleAction = new TickleAction(false);
		}
		tickleAction = tickleAction.recycle();
		tickleAction.playAnimation();
	}

	private void stopGestureCycle() {
		if (gestureCycle != null) {
			gestureCycle.markPending();
		}
	}

	private void endFireLoop() {
		if (fireAction != null) {
			fireAction.skipRequested = true;
		}
	}

	public void incrementTaps() {
		tapCount++;
	}

	// A finished beard gesture counts as one tap toward Santa's grab, as fire, gift and kicks do.
	public void onBeardFinished() {
		incrementTaps();
	}

	// Postcard hooks: each postcard stops the train sound and holds a pause of its own until it is over (finished, or cancelled and replaced), so a second postcard keeps it held; its event 7 starts the tap count over.
	public synchronized void onPostcardStarted() {
		stopTrainSound();
		pushPause();
	}

	public synchronized void onPostcardEvent() {
		tapCount = 0;
	}

	public synchronized void onPostcardFinished() {
		popPause();
	}

	public static synchronized void setActiveAction(BaseAction action) {
		activeAction = action;
	}

	public static synchronized void clearActiveAction(BaseAction action) {
		// Clearing only when the same instance is passed keeps a finished older action from wiping
		// a newer one.
		if (activeAction == action) {
			activeAction = null;
		}
	}

	private void showStartScreen() {
		main.getStartupHelper().prepare();

		Runnable task = new Runnable() {
			@Override
			public void run() {
				// The first-start timestamp is written once and never overwritten; commit writes
				// it synchronously.
				SharedPreferences p = main.getSharedPreferences("prefs", Context.MODE_PRIVATE);
				if (!p.contains("firstStartTs")) {
					SharedPreferences.Editor e = p.edit();
					e.putLong("firstStartTs", System.currentTimeMillis());
					e.commit();
				}

				if (checkLaunchReady()) {
					main.sendAction(-2);
				} else {
					// Dialog -24 is tried first, then dialog -16 if none opened and the
					// notification preference key exists.
					Dialog d = main.openDialog(-24, null);
					if (d == null && main.getSharedPreferences(main.getPackageName() + "_preferences", Context.MODE_PRIVATE).contains("askedNotifications")) {
						d = main.openDialog(-16, null);
					}
					// With no dialog opened, the listening scene is reset and a transition replays.
					if (d == null) {
						main.sceneHolder.listeningScene.reset();
						main.sceneHolder.refreshHud();

						new SceneTransition(Main.getStateManager(), null, "default", 0).playAnimation();
					}
				}
			}
		};
		GameEngine.getInstance().pendingTask = task;

		// This transition plays before the pending task above runs, and the task itself may play a
		// second one.
		new SceneTransition(Main.getStateManager(), null, "default", 0).playAnimation();
	}

	/**
	 * Delegates to the startup helper's check with true; a true result makes both launch paths
	 * send action -2.
	 */
	final boolean checkLaunchReady() {
		return main.getStartupHelper().check(true);
	}
}
