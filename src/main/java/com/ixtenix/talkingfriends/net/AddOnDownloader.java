/*
 * Finds downloaded add-on animation files on storage and works out which version is installed.
 * getAnimationFile builds a file name from the add-on id, the config height and an animation
 * version. findMaxHeight scans the animation directory for any height of a version, and
 * resolveVersion counts down from the current version using one or the other. config must be set
 * before getAnimationFile is called.
 */
package com.ixtenix.talkingfriends.net;

import android.content.Context;
import com.ixtenix.talkingfriends.TalkingFriendsApplication;
import com.ixtenix.talkingfriends.addon.AddOn;
import com.ixtenix.talkingfriends.event.EventListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

public class AddOnDownloader implements EventListener {

	public static final String TAG = AddOnDownloader.class.getName();
	
	public enum State {
		NOT_INSTALLED, INSTALLED, INSTALLED_BUT_UPDATABLE;
	}
		
	public Set<String> installedNames;
	public com.ixtenix.talkingfriends.addon.AddOnConfig config;
	
	private boolean offline;
	
	@Override
	public final void onEvent(int event, Object data) {
		// Event -1 clears the offline flag, and -2 or -7 set it; other codes leave it as it is.
		switch(event) {
		case -1:
			offline = false;
			break;
		case -2:
		case -7:
			offline = true;
			break;
		}
	}
	
	/**
	 * Returns animation dir.
	 * @return animation dir
	 */
	public static File getAnimationDir(boolean veryOptimized) {
		File baseDir;
		
		// Very optimized add-ons sit in an animations subfolder of the storage dir, and the others
		// sit directly in it.
		if(veryOptimized) {
            baseDir = new File(TalkingFriendsApplication.getStorageDir(), "animations/");
		}
		else {
			baseDir = TalkingFriendsApplication.getStorageDir();
		}
        
		return baseDir;
	}
	
	/**
	 * Returns version of add-on stored on internal storage or 0 if no version is found.
	 * @param vopt very optimized
	 * @return version of add-on on internal storage
	 */
	public int resolveVersion(AddOn addOn, boolean vopt) {
		int defaultVersion = -1;
		
		try {
			// The version is the animation name without .zip, so 5.zip gives 5; anything
			// non-numeric leaves -1 and the method returns 0.
			defaultVersion = Integer.parseInt(addOn.getAnimationUrls().replace(".zip", ""));
		}
		catch(Exception e) {
			// not a numeric version
		}
		
		if(defaultVersion > 0) {
			// Counts down to 1 and returns the newest version found: with current version 5 and
			// only 3.zip present, 5 and 4 miss and 3 is returned.
			for(int version = defaultVersion; version > 0; version--) {
				if(vopt) {
					int oldMaxHeight = findMaxHeight(addOn, version + ".zip");
					if(oldMaxHeight > 0) {
						return version;
					}
				}
				else {
					File f = getAnimationFile(addOn, version + ".zip");
					if(f.exists()) {
						return version;
					}
				}
			}
		}
		
		return 0;
	}
	
	public int findMaxHeight(final AddOn addOn, final String version) {
		FilenameFilter filter = new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				// Matches names of the form id.height.a.version.sd; for id cat and version 5.zip,
				// cat.480.a.5.zip.sd passes.
				return filename.startsWith(addOn.getId() + ".") && filename.endsWith(".a." + version + ".sd");
			}
		};
		
		File dir = getAnimationDir(addOn.getVopt() == null);
		String[] fileArray = dir.list(filter);
		
		if(fileArray == null || fileArray.length == 0) {
			return 0;
		}
		
		int maxHeight = 0;
		for(int i = 0; i < fileArray.length; i++) {
			try {
				// Stripping the fixed prefix and suffix leaves the height, 480 in the example
				// above; names whose middle is not a number are skipped.
				int height = Integer.parseInt(fileArray[i].replace(addOn.getId() + ".", "").replace(".a." + version + ".sd", ""));
				if(height > maxHeight) {
					maxHeight = height;
				}
			}
			catch(Exception e) {
				// parsing error
			}
		}
		
		return maxHeight;
	}
	
	/**
	 * Returns file where addon should be stored.
	 * 
	 * @param addOn addON
	 * @param animationUrls animationUrls (or null if default currently installed version)
	 * 
	 * @return file
	 */
	public final File getAnimationFile(AddOn addOn, String animationUrls) {
		String url = (config.assetsUrlPrefix != null ? config.assetsUrlPrefix
				: config.context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("assetsURLPrefix", TalkingFriendsApplication.defaultAssetsUrlPrefix))
			+ addOn.getAnimationFolder() + "/" + addOn.getId() + "." + config.height + ".a." + 
			(animationUrls == null ? addOn.getAnimationUrls() : animationUrls);
		// Only the text after the last slash is kept as the file name, for example
		// cat.480.a.5.zip, and .sd is appended.
		url = url.substring(url.lastIndexOf("/") + 1);
		
		return new File(getAnimationDir(addOn.getVopt() == null), url + ".sd");
	}
}
