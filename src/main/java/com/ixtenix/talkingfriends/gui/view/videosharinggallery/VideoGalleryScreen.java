package com.ixtenix.talkingfriends.gui.view.videosharinggallery;

import android.app.AlertDialog;
import android.app.Dialog;

import com.ixtenix.talkingfriends.MainProxy;

/**
 * The local video gallery: a dialog listing the videos of topGalleryList.
 */
public final class VideoGalleryScreen {
	private final MainProxy mainProxy;

	public VideoGalleryScreen(MainProxy mainProxy) {
		this.mainProxy = mainProxy;
	}

	public Dialog open() {
		VideoSharingGallery gallery = VideoSharingGallery.getInstance();
		String[] titles;
		synchronized (gallery.lock) {
			titles = new String[gallery.topGalleryList.size()];
			for (int i = 0; i < titles.length; i++) {
				titles[i] = gallery.topGalleryList.get(i).toString();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mainProxy).setTitle("Video gallery");
		if (titles.length == 0) {
			builder.setMessage("No videos yet");
		} else {
			builder.setItems(titles, null);
		}
		return builder.show();
	}
}
