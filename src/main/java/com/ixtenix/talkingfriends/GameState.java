/*
 * Plain holder of one character's state: stretch engine settings, asset path strings, a platform
 * helper, lock, visibility and load flags, its views and a frame index, with no behavior of its
 * own.
 */
package com.ixtenix.talkingfriends;

import android.view.SurfaceView;
import android.widget.ImageView;

import com.ixtenix.engine.pitch.StretchConfig;
import com.ixtenix.talkingfriends.platform.Platform;

public class GameState {

	public StretchConfig engineSettings;

	String assetPrefix;
	public String texturePath;
	public String animationPath;
	public String voicePath;
	public String audioPath;
	public String videoPath;
	public String iconPath;
	public String titlePath;
	public String subtitlePath;
	public String backgroundPath;
	public String foregroundPath;

	public Platform helper;
	public boolean isLocked = false;
	public boolean isVisible = true;
	public boolean isLoaded = false;
	public MainProxy mainProxy;

	public SurfaceView surfaceView;
	public ImageView imageView;

	int frameIndex;
	boolean isActive = true;

}
