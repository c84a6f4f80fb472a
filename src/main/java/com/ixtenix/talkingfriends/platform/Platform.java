/*
 * Holds the default platform settings: external storage counts only when mounted read-write,
 * purchases are off with a no-op purchase manager, sharing is on, and it is neither an Amazon nor
 * a lite build. Subclasses override the instance methods, while the static ones stay fixed.
 */
package com.ixtenix.talkingfriends.platform;

import android.app.Activity;
import android.os.Environment;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.ResourceIds;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.noop.NoopPurchaseManager;

public class Platform {
	private static final String TAG = Platform.class.getName();
	
    private String backgroundActivityClass = "com.ixtenix.talkingtom.BackgroundActivity";
    private String animationPlayerClass = "com.ixtenix.talkingtom.AnimationPlayer";

    public static boolean isExternalStorageMounted() {
    	boolean result = false;
    	
    	String state = Environment.getExternalStorageState();
    	
    	// MEDIA_MOUNTED_READ_ONLY and every other state give false, since only a writable mount
    	// sets the result.
    	if(Environment.MEDIA_MOUNTED.equals(state)) {
    		result = true;
    	}
    	else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    		// read-only storage is not treated as mounted
    	}
    	
        return result;
    }
    
    public PurchaseManager createPurchaseManager(MainProxy proxy) {
        return new NoopPurchaseManager();
    }

    /**
     * The rate dialog title and button text are empty here; only the message comes from a
     * resource.
     */
    public static String getRateTitle() {
        return "";
    }

    public static String getRateButtonText() {
        return "";
    }
    
    public static String getRateMessage(Activity activity) {
        return activity.getString(ResourceIds.string.rate_can_you_also_rate_it);
    }
    
    public static boolean isSharingEnabled() {
        return true;
    }
    
    public boolean hasPurchases() {
        return false;
    }

    public static boolean isAmazonBuild() {
        return false;
    }

    public static boolean isLiteVersion() {
        return false;
    }
}
