/*
 * Creates the shared audio, animation and recording parts and links them, reachable through a
 * static instance that each new engine replaces. A main-thread handler runs posted work and a
 * repeating idle check. That check fires action -3 on the state manager once no animation has
 * played or waited for IDLE_DELAY ms.
 */
package com.ixtenix.engine;

import android.os.Handler;
import android.os.Looper;

import com.ixtenix.engine.animation.AnimationPlayer;
import com.ixtenix.engine.audio.Sound;
import com.ixtenix.engine.audio.SoundBank;
import com.ixtenix.engine.audio.SoundPlayer;
import com.ixtenix.talkingfriends.recording.VideoRecorder;
import com.ixtenix.talkingsantaginger.Main;

import java.util.Random;

/**
 * Holds the parts every animation and sound uses. Main creates one; the last one created is the
 * instance.
 */
public final class GameEngine {
    // About 15 frames per second.
    public static final long FRAME_TIME = 66;

    // Action -3 is sent after this many ms without an animation.
    public static final long IDLE_DELAY = 5000;

    private static GameEngine instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingTask;
    public final VideoRecorder recorder;
    public final SoundBank soundBank;
    public final SoundPlayer soundPlayer = new SoundPlayer();
    public final EngineConfig config = new EngineConfig();
    public final AnimationPlayer player;

    private final Main main;
    private final Random random = new Random();

    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself so the next check lands when the quiet time would reach the
            // delay. With quiet at 3200 ms the next run comes 1800 ms later; after firing, quiet
            // counts as 0 and the wait is a full 5000.
            long quiet = player.quietTime();
            if (quiet >= IDLE_DELAY && !main.isInBackground() && Main.getStateManager().getCurrentState() != null) {
                Main.getStateManager().fireAction(-3);
                quiet = 0;
            }
            // While an animation plays or waits quiet is -1, and the check comes again a full delay later.
            handler.postDelayed(this, quiet < 0 ? IDLE_DELAY : IDLE_DELAY - quiet);
        }
    };

    public GameEngine(Main main) {
        this.main = main;
        // Stops the previous engine's idle loop so only one loop sends -3.
        if (instance != null) {
            instance.handler.removeCallbacks(instance.idleCheck);
        }
        instance = this;
        soundBank = new SoundBank(main.getAssets());
        player = new AnimationPlayer(main);
        recorder = new VideoRecorder(main);
        handler.postDelayed(idleCheck, IDLE_DELAY);
    }

    public static GameEngine getInstance() {
        return instance;
    }

    public void playSound(Sound sound) {
        soundPlayer.play(sound);
    }

    // Both bounds included.
    public int randomInt(int min, int max) {
        // randomInt(1, 3) gives 1 + nextInt(3), so 1, 2 or 3. A max below min makes the bound zero
        // or less, and nextInt throws.
        return min + random.nextInt(max - min + 1);
    }
}
