/*
 * Value object for one gallery video whose identity is its video id alone; the title and the
 * impression flag play no part in equals or hashCode.
 */
package com.ixtenix.talkingfriends.gui.view.videosharinggallery;

import org.json.JSONObject;

/**
 * One video of the gallery lists. Stored with Gson; two objects with the same video id are equal.
 */
public final class VideoSharingGalleryObject {
	private String videoId;
	private String title;
	private boolean impressionShown;

	public VideoSharingGalleryObject(String videoId, String title) {
		this.videoId = videoId;
		this.title = title;
	}

	/**
	 * Returns null when the object has no "videoId".
	 */
	static VideoSharingGalleryObject parseJSONVideoListObject(JSONObject json) {
		String id = json.optString("videoId", null);
		if (id == null) {
			return null;
		}
		// A missing title falls back to the id, so toString always has a name to show.
		return new VideoSharingGalleryObject(id, json.optString("title", id));
	}

	public String getVideoId() {
		return videoId;
	}

	public void setImpressionShown(boolean impressionShown) {
		this.impressionShown = impressionShown;
	}

	@Override
	public String toString() {
		// The gallery dialog lists objects by this text: the title when present, the id otherwise.
		return title != null ? title : videoId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof VideoSharingGalleryObject && videoId != null
				&& videoId.equals(((VideoSharingGalleryObject) o).videoId);
	}

	@Override
	public int hashCode() {
		return videoId == null ? 0 : videoId.hashCode();
	}
}
