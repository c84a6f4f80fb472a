/*
 * Mutable holder for one sharing-list entry. Each icon constructor sets either a drawable or a
 * resource id, leaving the other at null or 0.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One item of the sharing list: its text, its icon (a drawable or a resource id), the action it
 * fires, and for installed apps the app's ResolveInfo.
 */
public class ShareTarget {

	public String text;
	public Drawable iconDrawable;
	public int iconResId;
	public ImageSharingAction action;
	public ResolveInfo resolveInfo;
	/**
	 * None of the constructors sets groupId or resolveInfo; callers must assign them directly.
	 */
	public String groupId;

	public ShareTarget() {
	}

	public ShareTarget(String text, Drawable iconDrawable, ImageSharingAction action) {
		this.text = text;
		this.iconDrawable = iconDrawable;
		this.action = action;
	}

	public ShareTarget(String text, int iconResId, ImageSharingAction action) {
		this.text = text;
		this.iconResId = iconResId;
		this.action = action;
	}
}
