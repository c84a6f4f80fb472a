/*
 * Carries the context, target height and URL prefix to the add-on code as one immutable value;
 * nothing here checks them.
 */
package com.ixtenix.talkingfriends.addon;

import android.content.Context;

/**
 * Where add-on files come from and the screen height their animations are made for.
 * assetsUrlPrefix may be null; the downloader then reads it from the prefs.
 */
public class AddOnConfig {

    public final Context context;
    public final int height;
    public final String assetsUrlPrefix;

    public AddOnConfig(final Context context, final int height, final String assetsUrlPrefix) {
        this.context = context;
        this.height = height;
        this.assetsUrlPrefix = assetsUrlPrefix;
    }
}
