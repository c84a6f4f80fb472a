/*
 * Builds and shows the video gallery dialog from a copy of the shared gallery list, and pauses the
 * sound around it.
 */
package com.ixtenix.talkingfriends.gui.view.videosharinggallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ixtenix.funnetworks.ui.DialogHost;
import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.PausableDialogListener;
import com.ixtenix.talkingfriends.R;

/**
 * The local video gallery: a dialog listing the videos of topGalleryList. A DialogHost holds it
 * with a PausableDialogListener, so the sound is paused while it is open, the app's pause and
 * resume reach it through the main proxy's active dialogs, and closing it resumes.
 */
public final class VideoGalleryScreen {
	private final MainProxy mainProxy;

	public VideoGalleryScreen(MainProxy mainProxy) {
		this.mainProxy = mainProxy;
	}

	public Dialog open() {
		VideoSharingGallery gallery = VideoSharingGallery.getInstance();
		String[] titles;
		// The size and the items are read inside one block synchronized on gallery.lock, so the
		// copy is consistent with any writer that takes the same lock.
		synchronized (gallery.lock) {
			titles = new String[gallery.topGalleryList.size()];
			for (int i = 0; i < titles.length; i++) {
				titles[i] = gallery.topGalleryList.get(i).toString();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mainProxy).setTitle(R.string.video_gallery_title);
		if (titles.length == 0) {
			builder.setMessage(R.string.video_gallery_empty);
		} else {
			// There is no click listener, so picking a title only closes the dialog.
			builder.setItems(titles, null);
		}
		Dialog dialog = builder.create();
		final PausableDialogListener listener = new PausableDialogListener(new DialogHost(dialog));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				listener.resumeDialog(false, true);
			}
		});
		// The pause comes before show, and the dismiss listener set above resumes, so every way of
		// closing the dialog undoes the pause.
		listener.pauseDialog(false, true);
		dialog.show();
		return dialog;
	}
}
