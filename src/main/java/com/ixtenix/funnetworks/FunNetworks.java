/*
 * Builds what this app needs to talk to the Fun Networks server. URLs are the "serverBaseUrl"
 * setting with a path appended. The user agent names the app and the Android release. The user id
 * is a random UUID created once and reused on every later call.
 */
package com.ixtenix.funnetworks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.util.UUID;

/**
 * The app's addresses on the Fun Networks server and the user it is known by there. The server's
 * base URL is the "serverBaseUrl" setting.
 */
public class FunNetworks {

    public static String getNewsletterStatusUrl(final String userId) {
        // The base URL is joined as is, so it must end with a slash. The id is percent-encoded so
        // characters such as "&" stay inside the query value.
        return TalkingFriendsApplication.getSetting("serverBaseUrl") + "newsletter/status?userId=" + Uri.encode(userId);
    }

    public static String getUserAgent() {
        return TalkingFriendsApplication.getAppName() + " (Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * A random id made on first use and kept in the "funnetworks" prefs.
     */
    public static synchronized String getUserId(final Context context) {
        // The method is synchronized so that two first calls cannot each create their own id.
        // commit writes synchronously, so the id is stored before it is returned.
        final SharedPreferences prefs = context.getSharedPreferences("funnetworks", Context.MODE_PRIVATE);
        String userId = prefs.getString("userId", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("userId", userId).commit();
        }
        return userId;
    }
}
