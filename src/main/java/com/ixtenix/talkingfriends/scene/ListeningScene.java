/*
 * Runs a capture loop on a worker thread that lives while the scene is started. It reads chunks of
 * 16-bit mono sound into the pitch processor and, at the start of speech, picks how many reactions
 * to play. When the processor reports a complete take, recording pauses, the talking scene plays
 * the take, and the processor resets before recording restarts.
 */
package com.ixtenix.talkingfriends.scene;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixtenix.engine.pitch.PitchProcessor;
import com.ixtenix.engine.pitch.StretchConfig;
import com.ixtenix.talkingfriends.GameState;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingsantaginger.Main;

import java.util.Random;

/**
 * The listening scene: reads the microphone on its own thread into a PitchProcessor, plays head
 * reactions while speech is heard and hands each finished take to the talking scene
 * (Main's sceneHolder.talkingScene). Listening goes on after the take is played.
 */
public final class ListeningScene extends ListeningSceneBase implements Runnable {
	public static final int SAMPLE_RATE = 22050;
	// one read is 100 ms of sound
	public static final int CHUNK = SAMPLE_RATE / 10;
	// reads between two reactions of one take
	private static final int REACTION_GAP = 10;

	private final ReactionsBase reactions;
	private final Random random = new Random();
	private final GameState game = new GameState();
	private PitchProcessor processor;
	private volatile Thread thread;

	public ListeningScene(ReactionsBase reactions) {
		this.reactions = reactions;
	}

	@Override
	public void init() {
		game.engineSettings = new StretchConfig(true, -4, -8, -4, 0.0F, 0.0F);
		// a take holds ten seconds at most
		processor = new PitchProcessor(game.engineSettings, SAMPLE_RATE * 10, 1024, SAMPLE_RATE);
	}

	@Override
	public synchronized void start() {
		started = true;
		thread = new Thread(this, "ListeningScene");
		thread.start();
	}

	// The thread sees it is no longer the current one and ends after its read.
	@Override
	public synchronized void stop() {
		started = false;
		// No interrupt is sent, so a thread busy in read or sleep finishes that step first, which
		// takes up to about one chunk's time.
		thread = null;
	}

	@Override
	public void reset() {
		synchronized (processor) {
			processor.reset();
		}
	}

	@Override
	public void run() {
		Main main = (Main) TalkingFriendsApplication.getMainActivity();
		// The buffer holds four chunks, 8820 samples, unless the platform minimum is larger.
		int bufferSize = Math.max(CHUNK * 4, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			// no microphone or no permission: nothing to listen to
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				// Returning here still runs the finally block, so the uninitialized recorder is
				// released.
				return;
			}
			short[] chunk = new short[CHUNK];
			int reactionsLeft = 0;
			int untilReaction = 0;
			record.startRecording();
			// Reads keep the pace of the sound, also where a read returns at once.
			long due = System.nanoTime();
			// A newer Main (the activity made again) has its own listening scene.
			while (thread == Thread.currentThread() && main == TalkingFriendsApplication.getMainActivity()) {
				int count = record.read(chunk, 0, CHUNK);
				if (count < 0) {
					// A negative count is an AudioRecord error code; the loop ends, and finally
					// releases the recorder.
					break;
				}
				// A full read of 2205 samples advances due by 2205 * 1e9 / 22050 = 100,000,000 ns,
				// which is 100 ms.
				due += count * 1000000000L / SAMPLE_RATE;
				// If processing fell behind, wait is 0 or negative, and the next read follows at
				// once with no catch-up sleep.
				long wait = (due - System.nanoTime()) / 1000000L;
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						break;
					}
				}
				boolean wasInSpeech = processor.inSpeech;
				processor.process(chunk, count, false);
				if (processor.inSpeech && !wasInSpeech) {
					int min = reactions.getMinCount();
					// nextInt(max - min + 1) gives a value from min to max inclusive; with min 1
					// and max 3, a take gets one to three reactions.
					reactionsLeft = min + random.nextInt(reactions.getMaxCount() - min + 1);
					untilReaction = 0;
				}
				// untilReaction is decremented only when the earlier tests pass. After a reaction
				// it holds 10, so while speech goes on, the next reaction plays 11 reads later,
				// about 1.1 s.
				if (processor.inSpeech && !processor.inputDone && reactionsLeft > 0 && untilReaction-- <= 0) {
					reactions.playRandom();
					reactionsLeft--;
					untilReaction = REACTION_GAP;
				}
				if (processor.inputDone) {
					// the talking scene is not listened to
					record.stop();
					// The call runs on the capture thread, so no read happens until it returns.
					main.sceneHolder.talkingScene.play(processor);
					reset();
					record.startRecording();
					// due restarts from now, so the time spent playing is not made up by skipping
					// sleeps.
					due = System.nanoTime();
				}
			}
		} finally {
			record.release();
		}
	}
}
