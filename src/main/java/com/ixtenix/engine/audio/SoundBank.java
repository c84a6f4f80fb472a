/*
 * Caches each clip's whole file bytes by name on first request. Sound objects take their data from
 * here, and SoundPlayer parses the WAV chunks from those bytes.
 */
package com.ixtenix.engine.audio;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the WAV files under assets/sounds/ once and hands out sounds made from them.
 */
public final class SoundBank {
    private final AssetManager assets;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    public SoundBank(AssetManager assets) {
        this.assets = assets;
    }

    public Sound getSound(String name) {
        // Each call returns a new Sound, so the settings and cancel of one play stay apart from
        // other plays.
        return new Sound(name);
    }

    synchronized byte[] getData(String name) {
        byte[] data = files.get(name);
        if (data == null) {
            // Synchronized so two threads asking for the same name read the file once; a missing
            // file throws IllegalStateException and caches nothing.
            try (InputStream in = assets.open("sounds/" + name + ".wav")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException("No sound " + name, e);
            }
            files.put(name, data);
        }
        return data;
    }
}
