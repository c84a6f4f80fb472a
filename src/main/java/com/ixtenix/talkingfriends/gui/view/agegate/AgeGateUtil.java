/*
 * Stores the user's age in private shared preferences and turns it into one of four check results
 * for the age gate and its callers.
 */
package com.ixtenix.talkingfriends.gui.view.agegate;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.talkingfriends.MainProxy;
import com.ixtenix.talkingfriends.R;

/**
 * The age check for sharing. The age the user gave is kept in the "prefs" preferences under
 * "userAge"; it is compared with the minimum age (integer resource age_gate_min_age). With no
 * age given, the gate asks for it, unless "ageGate" is switched off there.
 */
public final class AgeGateUtil {

	public enum AgeCheckResult {
		ASK_FOR_AGE,
		DONT_ASK_FOR_AGE,
		IS_OLD_ENOUGH,
		NOT_OLD_ENOUGH
	}

	private AgeGateUtil() {
	}

	public static AgeCheckResult checkAge(MainProxy mainProxy) {
		SharedPreferences prefs = mainProxy.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		int age = prefs.getInt("userAge", -1);
		// A stored 0 counts as a given age; only the default -1 or another negative value means
		// none. With a minimum of 13, age 12 gives NOT_OLD_ENOUGH and age 13 gives IS_OLD_ENOUGH.
		if (age >= 0) {
			int minAge = mainProxy.getResources().getInteger(R.integer.age_gate_min_age);
			return age >= minAge ? AgeCheckResult.IS_OLD_ENOUGH : AgeCheckResult.NOT_OLD_ENOUGH;
		}
		return prefs.getBoolean("ageGate", true) ? AgeCheckResult.ASK_FOR_AGE : AgeCheckResult.DONT_ASK_FOR_AGE;
	}

	/** Keeps the age the user entered. */
	public static void saveAge(Context context, int age) {
		// commit writes synchronously, so a checkAge called right after this sees the new age.
		context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("userAge", age).commit();
	}
}
