/*
 * Rebuilds the gallery's in-memory state from local storage, all while holding the gallery lock:
 * it clears the loaded flag, refills the blacklist from a stored JSON array of video IDs, reloads
 * the three lists, then sets loaded again.
 */
package com.ixtenix.talkingfriends.gui.view.videosharinggallery;

import com.ixtenix.funnetworks.util.NetworkUtil;
import com.google.gson.Gson;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.IOException;
import java.util.Hashtable;

final class GalleryLoadRunnable implements Runnable {

	final VideoSharingGallery gallery;

	GalleryLoadRunnable(VideoSharingGallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public void run() {
		synchronized (gallery.lock) {
			gallery.loaded = false;
			Hashtable<String, String> blacklist = gallery.blacklist;
			blacklist.clear();

			String response = null;
			try {
				// A read failure leaves response null, so the blacklist stays empty.
				response = NetworkUtil.readFile(TalkingFriendsApplication.getAppContext(),
						"galleryBlacklist");
			} catch (IOException e) {
			}

			if (response != null) {
				Gson gson = new Gson();
				String[] ids = gson.fromJson(response,
						String[].class);

				if (ids != null) {
					for (String id : ids) {
						blacklist.put(id, id);
					}
				}
			}

			// The blacklist is filled first because loadList drops any stored object whose video
			// ID it contains.
			gallery.loadList("topGalleryList", gallery.topGalleryList);
			gallery.loadList("newGalleryList", gallery.newGalleryList);
			gallery.loadList("myGalleryList", gallery.myGalleryList);

			gallery.loaded = true;
		}
	}
}
