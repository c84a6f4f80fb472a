/*
 * Loads the update link, gallery page and grid flag once, at construction, through
 * TalkingFriendsApplication.getSetting, and keeps in the "remoteSettings" prefs the update link
 * the user has already taken. getUpdateUrl compares the loaded link with that stored one, so each
 * distinct link is offered until it is followed once.
 */
package com.ixtenix.talkingfriends;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings that a server may change: the update link, the video gallery page and whether the grid
 * is on. They are read from the app settings (TalkingFriendsApplication.getSetting) under
 * "updateUrl", "galleryUrl" and "gridEnabled".
 */
public class RemoteSettings {

	public static class GallerySettings {
		public String url;
	}

	public static class GridSettings {
		public boolean enabled;

		public boolean isEnabled() {
			return enabled;
		}
	}

	public final GallerySettings gallerySettings = new GallerySettings();

	private final GridSettings gridSettings = new GridSettings();
	private final SharedPreferences prefs;
	private final String updateUrl;

	public RemoteSettings(Context context) {
		prefs = context.getSharedPreferences("remoteSettings", Context.MODE_PRIVATE);
		updateUrl = TalkingFriendsApplication.getSetting("updateUrl");
		gallerySettings.url = TalkingFriendsApplication.getSetting("galleryUrl");
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing setting
		// (null) or any other text leaves the grid off.
		gridSettings.enabled = Boolean.parseBoolean(TalkingFriendsApplication.getSetting("gridEnabled"));
	}

	public GridSettings getGridSettings() {
		return gridSettings;
	}

	/**
	 * The update link, or null when there is none or the user already followed it. With followed
	 * set the user is taking the link now, so it is not offered again.
	 */
	public String getUpdateUrl(boolean followed) {
		// Example: updateUrl "u2" with "u1" stored is still offered; once "u2" is stored, null
		// comes back until the setting holds a different link.
		if (updateUrl == null || updateUrl.isEmpty() || updateUrl.equals(prefs.getString("followedUpdateUrl", null))) {
			return null;
		}
		if (followed) {
			prefs.edit().putString("followedUpdateUrl", updateUrl).commit();
		}
		return updateUrl;
	}
}
