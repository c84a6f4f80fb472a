// Stands in for the push-notification service client: nothing is registered with a server; the
// service counts as available unless the "push" preferences say "enabled" false, and the user's
// answer to the push question is recorded there under "subscribed" and announced, as the
// service's registration would be, as event -150 (true for yes) on the main proxy's event bus.
package com.ixtenix.funnetworks.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;

public class PushManager {

	private final SharedPreferences prefs;

	public PushManager(Context context) {
		prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
	}

	public boolean isEnabled() {
		return prefs.getBoolean("enabled", true);
	}

	public void setSubscribed(boolean subscribed) {
		prefs.edit().putBoolean("subscribed", subscribed).commit();
		TalkingFriendsApplication.getMainProxy().fireEvent(-150, subscribed);
	}
}
