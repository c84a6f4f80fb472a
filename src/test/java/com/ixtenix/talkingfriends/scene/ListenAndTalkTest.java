/*
 * Runs the listen-then-talk loop end to end. A fake microphone feeds a timed tone through
 * ShadowAudioRecord, and every AudioTrack write is captured per track. The test waits until one
 * captured track looks like the take played back four semitones lower. Sound thus goes from Voice
 * to the listening scene, then to the talking scene's AudioTrack, then through the listener into
 * played and finally to describe. The listener runs on audio threads, so played is only touched
 * under its lock. tearDown stops both scenes and removes the source and listener so later tests do
 * not inherit them.
 */
package com.ixtenix.talkingfriends.scene;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;

import com.ixtenix.engine.EngineTesting;
import com.ixtenix.talkingsantaginger.Main;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ListenAndTalkTest {
	/**
	 * The same rate as the listening scene, so sample counts convert to seconds.
	 */
	private static final int RATE = ListeningScene.SAMPLE_RATE;
	private static final double VOICE_HZ = 220.0;

	// sound written per track; the engine's own sounds have tracks of their own
	private final Map<AudioTrack, ByteArrayOutputStream> played = new LinkedHashMap<>();
	/**
	 * Each write is appended to its track's buffer; LinkedHashMap keeps the tracks in the order
	 * they were first written.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		synchronized (played) {
			played.computeIfAbsent(track, t -> new ByteArrayOutputStream()).write(data, 0, data.length);
		}
	};
	private Main main;

	// Silent until started, then half a second of silence, one second of a 220 Hz tone, then
	// silence. It starts once the start-up animations are over, as they take priority over
	// Ginger's head reactions.
	private static final class Voice implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * volatile because the test thread sets it while reads may come on the recording thread.
		 */
		private volatile boolean started;
		private int time;

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			// time advances only once started, so everything read before that is silence and the
			// timeline starts at the first read after start. The tone covers samples RATE/2 up to
			// 3*RATE/2, that is 0.5 s to 1.5 s.
			for (int i = 0; i < size; i++, time += started ? 1 : 0) {
				boolean speaking = time >= RATE / 2 && time < RATE * 3 / 2;
				data[offset + i] = (short) (speaking ? 8000 * Math.sin(2 * Math.PI * VOICE_HZ * time / RATE) : 0);
			}
			return size;
		}
	}

	@After
	public void tearDown() {
		if (main != null) {
			// Stops the scenes' audio work before the listener and source are removed.
			main.sceneHolder.talkingScene.stop();
			main.sceneHolder.listeningScene.stop();
		}
		ShadowAudioTrack.removeAudioDataListener(listener);
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void takeIsPlayedBackLower() throws Exception {
		Voice voice = new Voice();
		ShadowAudioRecord.setSource(voice);
		ShadowAudioTrack.addAudioDataListener(listener);
		main = EngineTesting.start();
		// Set only after start returns, for the reason given on Voice.
		voice.started = true;

		List<String> heard = new ArrayList<>();
		// Up to 250 rounds of 20 ms. Every buffer is described again each round because tracks
		// keep growing, and the loop stops as soon as one is a take.
		for (int i = 0; i < 250 && heard.stream().noneMatch(s -> s.startsWith("take")); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			heard.clear();
			synchronized (played) {
				for (ByteArrayOutputStream sound : played.values()) {
					heard.add(describe(sound.toByteArray()));
				}
			}
		}
		// The message lists every track's description, to show what was heard when no take was
		// found.
		assertTrue(heard.toString(), heard.stream().anyMatch(s -> s.startsWith("take")));
		// and Ginger moved his head while the voice was heard
		assertTrue(ShadowLog.getLogsForTag("GameEngine").stream()
				.anyMatch(log -> log.msg.matches("animation ginger_(head_shake|nodding|tongue)")));
	}

	// "take" when the sound lasts 1.5 s spoken (tone and the quiet that ends it) plus the 0.1 s
	// lag of the echo, and its start, heard alone before the echo, is 220 Hz lowered by 4
	// semitones.
	private static String describe(byte[] bytes) {
		short[] sound = new short[bytes.length / 2];
		for (int i = 0; i < sound.length; i++) {
			// 16-bit little-endian PCM: the low byte is masked to unsigned and the high byte keeps
			// the sign.
			sound[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
		}
		int crossings = 0;
		// Sign changes are counted from sample 300 to 0.1 s in, two per cycle. The expected pitch
		// is 220 × 2^(-4/12), about 174.6 Hz, and within 8%, about ±14 Hz, it passes. A sound
		// shorter than 300 samples counts no crossings and fails the pitch check.
		int from = 300;
		int to = Math.min(RATE / 10, sound.length);
		for (int i = from + 1; i < to; i++) {
			if ((sound[i - 1] < 0) != (sound[i] < 0)) {
				crossings++;
			}
		}
		double hz = crossings / 2.0 * RATE / (to - from);
		double expected = VOICE_HZ * Math.pow(2, -4 / 12.0);
		// 1.4 to 1.7 s of samples brackets the 1.6 s take described above.
		boolean take = sound.length > RATE * 1.4 && sound.length < RATE * 1.7
				&& Math.abs(hz - expected) < expected * 0.08;
		return (take ? "take " : "") + sound.length + " samples, " + hz + " Hz";
	}
}
