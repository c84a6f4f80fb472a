package com.ixtenix.talkingfriends.scene;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtenix.talkingsantaginger.Main;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ListenAndTalkTest {
	private static final int RATE = ViewHandler.SAMPLE_RATE;
	private static final double VOICE_HZ = 220.0;

	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
			System.err.println("DBG track " + track + " " + data.length + " " + format);
		}
	};
	private Main main;

	// Half a second of silence, one second of a 220 Hz tone, then silence.
	private static final class Voice implements ShadowAudioRecord.AudioRecordSource {
		private int time;

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			for (int i = 0; i < size; i++, time++) {
				boolean speaking = time >= RATE / 2 && time < RATE * 3 / 2;
				data[offset + i] = (short) (speaking ? 8000 * Math.sin(2 * Math.PI * VOICE_HZ * time / RATE) : 0);
			}
			return size;
		}
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.sceneHolder.secondary.stop();
			main.sceneHolder.primary.stop();
		}
		ShadowAudioTrack.removeAudioDataListener(listener);
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void takeIsPlayedBackLower() throws Exception {
		ShadowAudioRecord.setSourceProvider(record -> new Voice());
		ShadowAudioTrack.addAudioDataListener(listener);
		System.err.println("DBG setup " + System.nanoTime()/1000000);
		main = Robolectric.buildActivity(Main.class).setup().get();
		System.err.println("DBG setup done " + System.nanoTime()/1000000);

		for (int i = 0; i < 250 && playedSize() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		byte[] bytes;
		synchronized (played) {
			bytes = played.toByteArray();
		}
		short[] take = new short[bytes.length / 2];
		for (int i = 0; i < take.length; i++) {
			take[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
		}

		// 1.5 s spoken (tone and the quiet that ends it) plus the 0.1 s lag of the echo
		assertTrue("played " + take.length, take.length > RATE * 1.4 && take.length < RATE * 1.7);
		// Before the echo starts the take alone is heard: 220 Hz lowered by 4 semitones.
		int crossings = 0;
		int from = 300;
		int to = RATE / 10;
		for (int i = from + 1; i < to; i++) {
			if ((take[i - 1] < 0) != (take[i] < 0)) {
				crossings++;
			}
		}
		double hz = crossings / 2.0 * RATE / (to - from);
		double expected = VOICE_HZ * Math.pow(2, -4 / 12.0);
		assertTrue("pitch " + hz, Math.abs(hz - expected) < expected * 0.08);
		// and Ginger reacted with his head while the voice was heard
		assertTrue(ShadowLog.getLogsForTag("GameEngine").stream()
				.anyMatch(log -> log.msg.matches("animation ginger_(head_shake|nodding|tongue)")));
	}

	private int playedSize() {
		synchronized (played) {
			return played.size();
		}
	}
}
