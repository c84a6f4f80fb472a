/*
 * Turns a recorded take into 16-bit mono PCM mixed with a lagged echo of itself and streams it to
 * an AudioTrack on the calling thread. start() and stop() only flip the shared started flag.
 * play() checks that flag before building the buffer, between each write and while waiting for
 * playback, so stop() from another thread ends play() within one chunk or one 20 ms sleep. The
 * track is always stopped and released before play() returns.
 */
package com.ixtenix.talkingfriends.scene;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixtenix.engine.pitch.PitchProcessor;

/**
 * The talking scene: plays each take mixed with a copy of itself delayed by the take's lag.
 */
public final class TalkingScene extends TalkingSceneBase {
	// bytes handed to the track per write, so a stop is noticed soon
	private static final int WRITE_SIZE = 4096;

	// The reactions are played by the listening scene; the talking scene only plays sound.
	public TalkingScene(ReactionsBase reactions) {
	}

	@Override
	public void start() {
		started = true;
	}

	@Override
	public void stop() {
		started = false;
	}

	@Override
	public void play(PitchProcessor take) {
		// writePos is taken as the number of recorded samples; a take with none returns at once
		// without creating a track.
		int length = take.writePos;
		int lag = take.lag;
		if (!started || length == 0) {
			return;
		}
		// the delayed copy runs on for lag samples after the take ends
		int total = length + lag;
		// Two bytes per sample, so 1000 samples plus a lag of 200 give a 2400-byte buffer.
		byte[] data = new byte[total * 2];
		for (int i = 0; i < total; i++) {
			// The second call shifts the read by lag, giving the delayed copy mixed under the
			// original.
			int sample = PitchProcessor.mixSamples(take.sampleAt(i, 0, length), take.sampleAt(i, lag, length));
			// full scale comes back as 32768
			sample = Math.min(sample, Short.MAX_VALUE);
			// Little-endian 16-bit: a clamped 32767 becomes low byte 0xFF and high byte 0x7F.
			data[2 * i] = (byte) sample;
			data[2 * i + 1] = (byte) (sample >> 8);
		}

		// The buffer is at least one write chunk, even when the platform minimum is smaller.
		int bufferSize = Math.max(WRITE_SIZE, AudioTrack.getMinBufferSize(take.sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, take.sampleRate, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		try {
			track.play();
			for (int pos = 0; pos < data.length && started; pos += WRITE_SIZE) {
				// A negative return is an error code from the track; writing stops and the wait
				// loop still runs.
				if (track.write(data, pos, Math.min(WRITE_SIZE, data.length - pos)) < 0) {
					break;
				}
			}
			// wait until the written sound is heard, at most its length and half a second more
			long waited = 0;
			// For example 22050 samples at 22050 Hz give 1000 ms plus 500 ms, a limit of 1500 ms.
			long limit = total * 1000L / take.sampleRate + 500;
			// In mono 16-bit a playback frame is one sample, so the head position compares
			// directly with total.
			while (started && track.getPlaybackHeadPosition() < total && waited < limit) {
				Thread.sleep(20);
				waited += 20;
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the caller's thread still sees it.
			Thread.currentThread().interrupt();
		} finally {
			track.stop();
			track.release();
		}
	}
}
