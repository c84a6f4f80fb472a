/*
 * Gives lazy, cached access to one image of an asset folder. Folder listings are cached per name
 * for all images, and each image decodes its bitmap once, on first request, and keeps it.
 * getShownBitmap draws the text image over a copy while text is enabled.
 */
package com.ixtenix.engine.animation;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Image number index of assets/<name>/, the files taken in name order. It is decoded on first use.
 */
public class AnimationImage {
    /**
     * Shared by every image and guarded by the synchronized list, since several animation threads
     * may load folders at the same time.
     */
    private static final Map<String, String[]> listings = new HashMap<String, String[]>();

    public final String name;
    private final int index;
    public boolean textEnabled;
    public Bitmap textImage;
    private Bitmap bitmap;
    private Bitmap textBitmap;

    public AnimationImage(String name, int index) {
        this.name = name;
        this.index = index;
    }

    static int count(String name) {
        return list(name).length;
    }

    private static synchronized String[] list(String name) {
        String[] files = listings.get(name);
        if (files == null) {
            try {
                files = assets().list(name);
            } catch (IOException e) {
                throw new IllegalStateException("No images for " + name, e);
            }
            // Sorting is by character, so file 10 comes before file 2 unless the names are padded
            // to the same width.
            Arrays.sort(files);
            listings.put(name, files);
        }
        return files;
    }

    private static AssetManager assets() {
        return TalkingFriendsApplication.getAppContext().getAssets();
    }

    public synchronized Bitmap getBitmap() {
        if (bitmap == null) {
            // index must be below the folder's file count; a file that cannot be opened throws
            // IllegalStateException.
            try (InputStream in = assets().open(name + "/" + list(name)[index])) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read image " + index + " of " + name, e);
            }
        }
        return bitmap;
    }

    // The image, with the text image drawn over it while text is enabled.
    synchronized Bitmap getShownBitmap() {
        if (!textEnabled || textImage == null) {
            return getBitmap();
        }
        // The composite is built once from the text image present at that moment and reused while
        // text stays enabled; turning text off falls back to the plain bitmap.
        if (textBitmap == null) {
            textBitmap = getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(textBitmap).drawBitmap(textImage, 0, 0, null);
        }
        return textBitmap;
    }
}
