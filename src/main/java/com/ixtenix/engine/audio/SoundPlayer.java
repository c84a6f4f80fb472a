/*
 * Streams each play on its own thread. stream finds the fmt and data chunks, cuts the byte range
 * from the start, offset and end, and writes 50 ms chunks to a streaming AudioTrack, paced against
 * the clock so writing runs about 100 ms ahead. Pauses move the clock start forward.
 */
package com.ixtenix.engine.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.Log;

import com.ixtenix.engine.GameEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Plays 16-bit PCM WAV sounds on AudioTrack, each on its own thread. A sound counts as playing
 * until its clip has had time to be heard, or until it is cancelled.
 */
public final class SoundPlayer {
    // Audio written ahead of what is heard, in ms.
    private static final long AHEAD = 100;

    // While paused no sound starts, and the ones playing are held until the player goes on.
    public volatile boolean paused;

    public void play(final Sound sound) {
        // A sound asked for while paused is dropped, and its playing flag is never set.
        if (paused) {
            return;
        }
        Log.i("GameEngine", "sound " + sound.name);
        sound.playing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    stream(sound);
                } finally {
                    // Clears state even if streaming throws, so playing never stays true after the
                    // thread ends.
                    sound.track = null;
                    sound.playing = false;
                }
            }
        }, "sound " + sound.name).start();
    }

    private void stream(Sound sound) {
        byte[] data = sound.data;
        ByteBuffer wav = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 1;
        int rate = 22050;
        int dataStart = 0;
        int dataLength = 0;
        // Chunks after the 12-byte RIFF header: "fmt " gives the layout, "data" the samples.
        for (int pos = 12; pos + 8 <= data.length;) {
            String id = new String(data, pos, 4, StandardCharsets.US_ASCII);
            int size = wav.getInt(pos + 4);
            if (id.equals("fmt ")) {
                channels = wav.getShort(pos + 10);
                rate = wav.getInt(pos + 12);
            } else if (id.equals("data")) {
                dataStart = pos + 8;
                dataLength = Math.min(size, data.length - dataStart);
                break;
            }
            pos += 8 + size + (size & 1);
        }
        int frameBytes = channels * 2;
        // offset is converted from animation frames to sample frames: at 22050 Hz an offset of 3
        // skips 3 * 66 * 22050 / 1000 = 4365 samples, 8730 bytes in mono, on top of startPosition.
        long skip = sound.startPosition + sound.offset * GameEngine.FRAME_TIME * rate / 1000;
        int from = (int) Math.min(dataLength, skip * frameBytes);
        int to = sound.endPosition < 0 ? dataLength : Math.min(dataLength, sound.endPosition * frameBytes);
        // Positions beyond the data are clamped, so a start at or past the end position plays
        // nothing and creates no track.
        if (from >= to || sound.cancelled) {
            return;
        }

        // One twentieth of a second of audio; the track buffer holds four of them.
        int chunk = rate / 20 * frameBytes;
        AudioTrack track = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(rate)
                        .setChannelMask(channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO)
                        .build())
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(chunk * 4)
                .build();
        sound.track = track;
        track.setVolume(sound.volume);
        track.play();
        long start = System.nanoTime();
        long written = 0;
        for (int pass = 0; pass <= sound.loops && !sound.cancelled; pass++) {
            for (int pos = from; pos < to && !sound.cancelled; pos += chunk) {
                start += holdWhilePaused(sound, track);
                int length = Math.min(chunk, to - pos);
                track.write(data, dataStart + pos, length);
                written += length;
                // At 22050 Hz mono each 2204-byte chunk is 49 ms, so the first two writes return
                // at once and the third waits until 49 ms have passed.
                waitUntil(sound, start, written * 1000 / (rate * frameBytes) - AHEAD);
            }
        }
        // Waits out the tail so playing stays true until the last sample can have been heard.
        waitUntil(sound, start, written * 1000 / (rate * frameBytes));
        if (sound.cancelled) {
            // Pause and flush drop audio that was written but not yet heard, so a cancel stops the
            // sound at once.
            track.pause();
            track.flush();
        }
        track.stop();
        track.release();
    }

    // Holds the track while the player is paused; returns the ns held, which do not count as played.
    private long holdWhilePaused(Sound sound, AudioTrack track) {
        if (!paused) {
            return 0;
        }
        long from = System.nanoTime();
        track.pause();
        while (paused && !sound.cancelled) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        track.play();
        return System.nanoTime() - from;
    }

    // Sleeps until ms after start have passed, or the sound is cancelled.
    private static void waitUntil(Sound sound, long start, long ms) {
        long left;
        // Sleeps in steps of at most 20 ms, so a cancel is noticed within that time; an interrupt
        // ends the wait.
        while (!sound.cancelled && (left = ms - (System.nanoTime() - start) / 1000000) > 0) {
            try {
                Thread.sleep(Math.min(left, 20));
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
