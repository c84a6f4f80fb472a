/*
 * Tracks whether a take is running and when it began, guarding both under the object's own lock.
 * After each change it notifies listeners outside that lock. toggleRecording drives the record
 * button by calling stop, which returns false when nothing is running, and then start.
 */
package com.ixtenix.talkingfriends.recording;

import android.os.SystemClock;
import android.widget.Toast;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records takes of the scene: it keeps the recording state and the length of each kept take.
 * Listeners hear every start and stop.
 */
public class VideoRecorder {

	public interface Listener {
		void onRecordingChanged(boolean recording);
	}

	/** Lengths of the kept takes, in ms. */
	public final List<Long> takes = new ArrayList<Long>();

	private final MainProxy mainProxy;
	/**
	 * A copy-on-write list lets listeners be added while a notification loop is running, without a
	 * ConcurrentModificationException.
	 */
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private boolean recording;
	private long startedAt;

	public VideoRecorder(MainProxy mainProxy) {
		this.mainProxy = mainProxy;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public synchronized boolean isRecording() {
		return recording;
	}

	/** Whole seconds of the running take, 0 when not recording. */
	public synchronized int getSeconds() {
		// A take started at 1000 ms and read at 3500 ms reports 2 seconds, because integer
		// division truncates.
		return recording ? (int) ((SystemClock.uptimeMillis() - startedAt) / 1000) : 0;
	}

	/** The record button: starts a take, or stops and keeps the running one. */
	public void toggleRecording() {
		// stop keeps and announces the running take. When it reports that nothing was running, a
		// new take starts instead.
		if (!stop(true, true)) {
			start();
		}
	}

	public void start() {
		synchronized (this) {
			if (recording) {
				return;
			}
			recording = true;
			startedAt = SystemClock.uptimeMillis();
		}
		for (Listener listener : listeners) {
			listener.onRecordingChanged(true);
		}
	}

	/**
	 * Ends the running take. keep: its length is added to takes; tell: a toast says so (main
	 * thread only). Returns whether a take was running.
	 */
	public boolean stop(boolean keep, boolean tell) {
		long length;
		synchronized (this) {
			if (!recording) {
				return false;
			}
			recording = false;
			length = SystemClock.uptimeMillis() - startedAt;
			if (keep) {
				takes.add(length);
			}
		}
		// length / 1000 truncates, so a take of 2999 ms is announced as 2 seconds.
		if (keep && tell) {
			Toast.makeText(mainProxy, mainProxy.getString(R.string.recorder_take_saved, length / 1000), Toast.LENGTH_SHORT).show();
		}
		for (Listener listener : listeners) {
			listener.onRecordingChanged(false);
		}
		return true;
	}
}
