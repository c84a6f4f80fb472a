// Stand-in for the Facebook SDK's com.facebook.Session. There is no sign-in: the one session is
// always active, and uploads go to a local outbox folder (see Request).
package com.facebook;

public class Session {

	private static final Session ACTIVE = new Session();

	public static Session getActiveSession() {
		return ACTIVE;
	}
}
