/*
 * Checks how PitchProcessor detects the start and end of speech, picks a pitch from the pre-roll,
 * records frame peaks, stops at capacity and mixes samples. It is fed synthetic chunks of
 * ListeningScene's size: level builds fixed-value chunks and tone builds sine chunks. Most tests
 * first feed one silent chunk so that speech starts against a zero background.
 */
package com.ixtenix.engine.pitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtenix.talkingfriends.scene.ListeningScene;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Same rate, capacity and block size as the listening scene: the work buffers are shared.
@RunWith(RobolectricTestRunner.class)
public class PitchProcessorTest {
	private static final int RATE = ListeningScene.SAMPLE_RATE;
	private static final int CHUNK = ListeningScene.CHUNK;
	/**
	 * Ten seconds of samples at RATE.
	 */
	private static final int CAPACITY = RATE * 10;

	private final PitchProcessor processor = newProcessor();
	private int time;

	private static PitchProcessor newProcessor() {
		return new PitchProcessor(new StretchConfig(true, -4, -8, -4, 0.0F, 0.0F), CAPACITY, 1024, RATE);
	}

	private void feed(short[] chunk) {
		processor.process(chunk, chunk.length, false);
	}

	// count samples of value, the rest silent
	private static short[] level(int value, int count) {
		// With count 0 the whole chunk is silent; the tests use that as a zero background.
		short[] chunk = new short[CHUNK];
		Arrays.fill(chunk, 0, count, (short) value);
		return chunk;
	}

	private short[] tone(double hz) {
		short[] chunk = new short[CHUNK];
		for (int i = 0; i < CHUNK; i++, time++) {
			// The amplitude of 8000 stays well inside the short range. The time field advances per
			// sample and is never reset, so back-to-back tones join without a phase jump.
			chunk[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * time / RATE));
		}
		return chunk;
	}

	private static boolean startsSpeech(short[] background, short[] chunk) {
		PitchProcessor p = newProcessor();
		// Five background chunks let the processor settle its background level before the chunk
		// under test arrives.
		for (int i = 0; i < 5; i++) {
			p.process(background, CHUNK, false);
		}
		p.process(chunk, CHUNK, false);
		return p.inSpeech;
	}

	@Test
	public void speechThreshold() {
		short[] silence = level(0, 0);
		// background 0: over level + 2000, more than 20 samples, mean magnitude 50 or more
		assertFalse(startsSpeech(silence, level(2000, CHUNK)));
		assertTrue(startsSpeech(silence, level(2001, CHUNK)));
		assertFalse(startsSpeech(silence, level(30000, 20)));
		assertTrue(startsSpeech(silence, level(30000, 21)));
		// 21 samples of 2001 pass both the level and the count, so only the mean-magnitude rule
		// keeps this chunk out.
		assertFalse(startsSpeech(silence, level(2001, 21)));
		// background 10000: over level * 1.3
		short[] noise = level(10000, 20);
		// Twenty samples at 10000 give a background of 10000, and 10000 × 1.3 = 13000, so 13000
		// fails while 13001 starts speech.
		assertFalse(startsSpeech(noise, level(13000, CHUNK)));
		assertTrue(startsSpeech(noise, level(13001, CHUNK)));
	}

	@Test
	public void quietFramesEndTheTakeWithLag() {
		feed(level(0, 0));
		feed(tone(150));
		assertTrue(processor.inSpeech);
		// quiet: fewer than 20 samples over 1000
		for (int i = 0; i < 4; i++) {
			// Chunks at exactly 1000 are not over 1000, so all four count as quiet, yet four quiet
			// chunks do not end the input.
			feed(level(1000, CHUNK));
		}
		assertFalse(processor.inputDone);
		// a loud chunk starts the count over
		feed(level(5000, 20));
		for (int i = 0; i < processor.triggerFrames - 1; i++) {
			feed(level(5000, 19));
		}
		assertFalse(processor.inputDone);
		feed(level(0, 0));
		assertTrue(processor.inputDone);
		// The lag asserted is a fifth of five chunks' samples, cast to int.
		assertEquals((int) (5 * CHUNK * 0.2), processor.lag);
	}

	@Test
	public void preRollPicksPitch() {
		feed(level(0, 0));
		for (int i = 0; i < 5; i++) {
			feed(tone(330));
		}
		// A 330 Hz take gets −8 and a 150 Hz take gets −4, the two pitch values passed to
		// StretchConfig. reset() comes between the takes so that the second pre-roll is judged
		// afresh.
		assertEquals(-8, processor.preRoll.pitchSetting);
		processor.reset();
		feed(level(0, 0));
		for (int i = 0; i < 5; i++) {
			feed(tone(150));
		}
		assertEquals(-4, processor.preRoll.pitchSetting);
	}

	@Test
	public void framePeaksOfTake() {
		feed(level(0, 0));
		for (int i = 0; i < 15; i++) {
			feed(tone(150));
		}
		// frames counts the whole chunks written, so the middle frame lies inside the steady tone.
		int frames = processor.writePos / CHUNK;
		assertTrue(frames > 10);
		// amplitude 8000 lies in bin 7; frames not yet written are -1
		assertEquals(7 * 1024, processor.framePeaks[frames / 2]);
		assertEquals(-1, processor.framePeaks[frames]);
	}

	@Test
	public void takeEndsAtCapacity() {
		feed(level(0, 0));
		// The cap of 120 only bounds the loop: the tone never goes quiet, so only capacity can end
		// the take.
		for (int i = 0; i < 120 && !processor.inputDone; i++) {
			feed(tone(150));
		}
		assertTrue(processor.inputDone);
		// The last write ends within 1024 samples of capacity, and a take cut off by capacity
		// carries no lag.
		assertTrue(processor.writePos <= CAPACITY && processor.writePos > CAPACITY - 1024);
		assertEquals(0, processor.lag);
	}

	@Test
	public void mixSamplesClamps() {
		// 16384 + 16384 yields 24576 rather than 32768, so the mix is not a plain sum. Two −20000
		// samples saturate at the short minimum, and silence stays at 0.
		assertEquals(24576, PitchProcessor.mixSamples(16384, 16384));
		assertEquals(-32768, PitchProcessor.mixSamples(-20000, -20000));
		assertEquals(0, PitchProcessor.mixSamples(0, 0));
	}
}
