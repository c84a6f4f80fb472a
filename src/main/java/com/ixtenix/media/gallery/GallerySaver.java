/*
 * Publishes a file to the shared Pictures folder. The file is copied into a per-app sub-folder,
 * replacing a file of the same name there. The copy is then handed to a MediaScanner so the
 * gallery indexes it.
 */
package com.ixtenix.media.gallery;

import android.os.Environment;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.util.MediaScanner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies a picture into the device's Pictures folder (a sub-folder named after the app) and has
 * the media scanner add the copy to the gallery.
 */
public final class GallerySaver {

	private static GallerySaver instance;

	private GallerySaver() {
	}

	public static synchronized GallerySaver getInstance() {
		if (instance == null) {
			instance = new GallerySaver();
		}
		return instance;
	}

	/** The gallery folder of this app. */
	public static File getGalleryDir() {
		// The sub-folder is named by getAppName, so apps with the same name would share one
		// folder.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				TalkingFriendsApplication.getAppName());
	}

	/**
	 * Returns false when the copy fails. On success the scanner gets the copy and starts; its
	 * completion callback hands over the gallery URI.
	 */
	public static boolean saveToGallery(MainProxy mainProxy, File file, MediaScanner scanner) {
		File dir = getGalleryDir();
		File copy = new File(dir, file.getName());
		try {
			// Creates the Pictures folder and the sub-folder if they are missing. Any failure here
			// or in the copy returns false before the scanner is touched, so the scanner is never
			// started after a failed copy.
			Files.createDirectories(dir.toPath());
			Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			return false;
		}
		scanner.setFile(copy);
		scanner.scan();
		return true;
	}
}
