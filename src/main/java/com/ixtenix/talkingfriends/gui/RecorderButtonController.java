/*
 * Subscribes to a VideoRecorder at construction and mirrors its state on the screen. Every change,
 * whatever thread reports it, is moved to the UI thread and goes through show, which cancels the
 * pending tick first. While recording, tick rewrites the counter and the button image from the
 * recorder's seconds, then schedules itself one second later on counterView.
 */
package com.ixtenix.talkingfriends.gui;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.recording.VideoRecorder;

/**
 * Makes the record button follow the recorder. While recording, the counter slides in and counts
 * the seconds, and the button blinks between its two recording images once a second; when the
 * recorder stops, the counter goes and the button shows its idle image.
 */
public class RecorderButtonController implements VideoRecorder.Listener {

	private final MainProxy activity;
	private final VideoRecorder recorder;
	private final ImageView button;
	private final View counterView;
	private final TextView counterText;
	private final int recordingImage;
	private final int idleImage;
	private final int blinkImage;
	private final int counterAnimation;

	/**
	 * Stops rescheduling as soon as isRecording is false, so no tick outlives a recording.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (recorder.isRecording()) {
				int seconds = recorder.getSeconds();
				// Example: 75 seconds gives "1:15" and, being odd, blinkImage; 120 gives "2:00"
				// and recordingImage.
				counterText.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
				button.setImageResource(seconds % 2 == 0 ? recordingImage : blinkImage);
				counterView.postDelayed(this, 1000L);
			}
		}
	};

	public RecorderButtonController(MainProxy activity, VideoRecorder recorder, int buttonId, int counterViewId,
			int counterTextId, int recordingImage, int idleImage, int blinkImage, int counterAnimation) {
		this.activity = activity;
		this.recorder = recorder;
		this.button = (ImageView) activity.findViewById(buttonId);
		this.counterView = activity.findViewById(counterViewId);
		this.counterText = (TextView) activity.findViewById(counterTextId);
		this.recordingImage = recordingImage;
		this.idleImage = idleImage;
		this.blinkImage = blinkImage;
		this.counterAnimation = counterAnimation;
		recorder.addListener(this);
		// Syncs with a recording that is already running when the controller is built.
		show(recorder.isRecording());
	}

	@Override
	public void onRecordingChanged(final boolean recording) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				show(recording);
			}
		});
	}

	private void show(boolean recording) {
		// Removing the pending tick first keeps repeated show(true) calls from running two ticks a
		// second.
		counterView.removeCallbacks(tick);
		if (recording) {
			counterView.setVisibility(View.VISIBLE);
			counterView.startAnimation(AnimationUtils.loadAnimation(activity, counterAnimation));
			tick.run();
		} else {
			counterView.setVisibility(View.GONE);
			button.setImageResource(idleImage);
		}
	}
}
