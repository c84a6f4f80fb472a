/*
 * Turns lists of target strings into share target definitions keyed by name, then matches those
 * definitions against the apps installed on the device. The strings come either from built-in
 * defaults or from a JSON array stored in shared preferences. loadTargets reads the preference and
 * falls back to the defaults. parseTargets groups entries with the same name into one definition
 * that holds several package and activity options. matchInstalledTargets then picks, for each name
 * in list order, the first option whose package is installed. The order of the string arrays
 * therefore sets the order of the sharing list.
 */
package com.ixtenix.talkingfriends.gui.view.sharinglist;

import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Pair;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Class that holds information about share targets.
 * - Packages and activities are used to tag given share target
 */

public final class ShareTargetDefinition {

	/**
	 * Entries at the same index of packageNames and activityNames form one option, tried in list
	 * order. Either entry may be null.
	 */
	private String keyName;
	/**
	 * parseTargets appends to this list and to activityNames in the same step. Their sizes always
	 * match, so matchInstalledTargets can read both with one index.
	 */
	private LinkedList<String> packageNames;
	private LinkedList<String> activityNames;

	/* Default targets */
	public static final String[] defaultImageTargets = { "GALLERY",
			"GMAIL:com.google.android.gm", "MAIL:com.android.email",
			"MAIL:com.htc.android.mail", "MAIL:com.amazon.email",
			"MAIL:com.motorola.blur.email", "FB::HC",
			"FB:com.facebook.katana", "FB:com.htc.socialnetwork.facebook",
			"TW:com.twitter.android", "GPLUS:com.google.android.apps.plus",
			"WA:com.whatsapp", "KT:com.kakao.talk", "CYW:com.btb.minihompy",
			"SW:com.sina.weibo", "TC:com.tencent.WBlog", "VR:com.viber.voip",
			"QZ:com.qzone", "MMS:com.android.mms",
			"MMS:com.sonyericsson.conversations",
			"MMS:com.motorola.blur.conversations",
			"MMS:com.motorola.messaging", "MMS:com.sec.android.mms.kor",
			"MMS:com.sec.mms", "MMS"};
	
	/**
	 * Loaded under the same preference key as defaultImageTargets, so a stored list replaces both
	 * sets.
	 */
	public static final String[] secondaryImageTargets = {
		"FB::HC", "TW:com.twitter.android",
		"GPLUS:com.google.android.apps.plus", "WA:com.whatsapp",
		"KT:com.kakao.talk", "CYW:com.btb.minihompy",
		"SW:com.sina.weibo", "TC:com.tencent.WBlog", "QZ:com.qzone", "GMAIL:com.google.android.gm",
		"MAIL:com.android.email",
		"MAIL:com.htc.android.mail", "MAIL:com.amazon.email",
		"MAIL:com.motorola.blur.email", "VR:com.viber.voip", "GALLERY"
	};

	/**
	 * Default video list, used by loadVideoTargets when the androidVideoShare preference holds no
	 * usable array.
	 */
	private static final String[] videoTargets = { "GALLERY",
			"GMAIL:com.google.android.gm", "MAIL:com.android.email",
			"MAIL:com.htc.android.mail", "MAIL:com.amazon.email",
			"MAIL:com.motorola.blur.email", "FB", "YT",
			"MMS:com.android.mms", "MMS:com.sonyericsson.conversations",
			"MMS:com.motorola.blur.conversations",
			"MMS:com.motorola.messaging", "MMS:com.sec.android.mms.kor", "MMS",
			"RINGTONE", "WA:com.whatsapp", "KT:com.kakao.talk",
			"GPLUS:com.google.android.apps.plus", "YK:com.youku.phone",
			"YK:com.youku.phone.samsung.market", "TW:com.seesmic.pro",
			"TW:com.seesmic", "TW:com.twidroid", "TW:jp.r246.twicca",
			"TW:com.twitvid.android", "VR:com.viber.voip", };
	/**
	 * Default list for loadLinkTargets under the androidLinkShare preference.
	 */
	private static final String[] linkTargets = { "GMAIL:com.google.android.gm",
			"MAIL:com.android.email", "MAIL:com.htc.android.mail",
			"MAIL:com.amazon.email", "MAIL:com.motorola.blur.email", "FB",
			"TW:com.twitter.android", "TW:com.seesmic.pro", "TW:com.seesmic",
			"TW:com.twidroid", "TW:jp.r246.twicca", "TW:com.twitvid.android",
			"GPLUS:com.google.android.apps.plus", "KT:com.kakao.talk",
			"CYW:com.btb.minihompy", "RR:com.renren.mobile.android",
			"WA:com.whatsapp", };
	private static final String[] messageTargets = { "MMS:com.android.mms",
			"MMS:com.sonyericsson.conversations",
			"MMS:com.motorola.blur.conversations",
			"MMS:com.motorola.messaging", "MMS:com.sec.android.mms.kor", "FB",
			"TW:com.twitter.android", "TW:com.seesmic.pro", "TW:com.seesmic",
			"TW:com.twidroid", "TW:jp.r246.twicca", "TW:com.twitvid.android",
			"GPLUS:com.google.android.apps.plus", "KT:com.kakao.talk",
			"SW:com.sina.weibo", "WC:com.tencent.mm", "TC:com.tencent.WBlog",
			"QZ:com.qzone", "RR:com.renren.mobile.android",
			"CYW:com.btb.minihompy", "WA:com.whatsapp",
			"GMAIL:com.google.android.gm", "MAIL:com.android.email",
			"MAIL:com.htc.android.mail", "MAIL:com.amazon.email",
			"MAIL:com.motorola.blur.email", };

	private ShareTargetDefinition(String keyName) {
		this.keyName = keyName;
		// Both option lists start empty; parseTargets adds one entry to each for every target
		// string with this key.
		this.packageNames = new LinkedList<String>();
		this.activityNames = new LinkedList<String>();
	}

	/**
	 * Each entry is NAME, NAME:PACKAGE or NAME:PACKAGE:ACTIVITY, split on ':'. Entries with more
	 * than three parts are dropped. String.split drops trailing empty parts, so "FB:" yields a
	 * single part.
	 */
	private static LinkedList<ShareTargetDefinition> parseTargets(final String[] targets) {
		LinkedList<ShareTargetDefinition> shareList = new LinkedList<ShareTargetDefinition>();

		for (final String st : targets) {
			// "MMS:com.android.mms" gives key MMS with that package. A bare "MMS" gives one part,
			// so its package and activity both stay null.
			String[] ele = st.split(":");
			// Reset for every entry. It ends up as either the definition that already holds this
			// key or a new one.
			ShareTargetDefinition lastAddedTarget = null;
			String key = null, packageName = null, activity = null;

			// An empty string splits into one empty part and becomes a target with key "", which
			// matchInstalledTargets later skips.
			switch (ele.length) {
			case 1:
				// NAME
				key = ele[0];
				break;
			case 2:
				// NAME:PACKAGE
				key = ele[0];
				packageName = ele[1];
				break;
			case 3:
				// NAME:PACKAGE:ACTIVITY
				key = ele[0];
				// In "FB::HC" the middle part is empty, so the package stays null and only the
				// activity "HC" is kept.
				if (ele[1] != null && !ele[1].equals("")) {
					packageName = ele[1];
				}
				activity = ele[2];
				break;
			default:
				// continue moves on to the next target string, so a rejected entry adds nothing to
				// shareList.
				continue; // Invalid format, reject target.
			}

			// Search for previously added target with same key name
			for (final ShareTargetDefinition t : shareList) {
				// Keys are matched ignoring case. "MAIL:com.android.email" followed by
				// "MAIL:com.htc.android.mail" gives one MAIL target with packages
				// [com.android.email, com.htc.android.mail].
				if (t.keyName.equalsIgnoreCase(key)) {
					// The merged definition keeps the spelling of the key's first entry, and
					// matchInstalledTargets reports that spelling.
					lastAddedTarget = t;
					break;
				}
			}

			if (lastAddedTarget == null) {
				// Target with given keyName does not exist, create new one
				lastAddedTarget = new ShareTargetDefinition(key);
			}
			// A null package marks a fallback option, which matchInstalledTargets accepts as soon
			// as the installed list is not empty.
			lastAddedTarget.packageNames.add(packageName);
			lastAddedTarget.activityNames.add(activity);

			// An existing target gets another option and is also added again, so one target object
			// can appear several times. matchInstalledTargets skips the repeats through addedKeys.
			shareList.add(lastAddedTarget);
		}

		// Order follows the input array, and a merged definition appears once for every entry that
		// used its key.
		return shareList;
	}

	public static LinkedList<ShareTargetDefinition> loadImageTargets(final SharedPreferences p) {
		return loadTargets(p,"androidImageShare", ShareTargetDefinition.defaultImageTargets);
	}
	
	public static LinkedList<ShareTargetDefinition> loadSecondaryImageTargets(final SharedPreferences p) {
		return loadTargets(p, "androidImageShare", secondaryImageTargets);
	}

	public static LinkedList<ShareTargetDefinition> loadVideoTargets(final SharedPreferences p) {
		return loadTargets(p, "androidVideoShare", ShareTargetDefinition.videoTargets);
	}

	public static LinkedList<ShareTargetDefinition> loadLinkTargets(final SharedPreferences p) {
		return loadTargets(p, "androidLinkShare", ShareTargetDefinition.linkTargets);
	}

	/**
	 * A missing preference makes Gson return null, and malformed JSON throws. Both cases fall back
	 * to defaultTargets, so the result is never null.
	 */
	private static LinkedList<ShareTargetDefinition> loadTargets(final SharedPreferences preferences, 
			final String pkey, final String[] defaultTargets) {

		LinkedList<ShareTargetDefinition> shareList;

		try {
			// A non-string value under pkey makes getString throw ClassCastException, which the
			// catch below also turns into the defaults.
			String javaStringObject = preferences.getString(pkey, null);
			Gson gson = new Gson();

			// Stored JSON such as ["GALLERY","MMS"] replaces the whole default list, so any
			// default that is not stored is gone.
			String[] loadedTargets = gson.fromJson(javaStringObject,
					String[].class);
			// An empty stored array "[]" is not null, so it yields an empty list rather than the
			// defaults.
			if (loadedTargets == null) {
				// No stored targets, use defaults
				shareList = parseTargets(defaultTargets);
			} else {
				// Parse loaded targets
				shareList = parseTargets(loadedTargets);
			}
		} catch (Exception e) {
			// If any exception occurs, use default
			shareList = parseTargets(defaultTargets);
		}

		return shareList;
	}

	/**
	 * Returns (key, activity) pairs in the order of shareTargets, with one entry per key at most.
	 * The activity is "" when none is given. For each target the first option with an installed
	 * package wins. If only com.htc.android.mail is installed, MAIL maps to ("MAIL", "") with that
	 * app's ResolveInfo.
	 */
	public static LinkedHashMap<Pair<String, String>, ResolveInfo> matchInstalledTargets(
			LinkedList<ShareTargetDefinition> shareTargets,
			List<ResolveInfo> currentlyInstalledApps) {

		LinkedHashMap<Pair<String, String>, ResolveInfo> foundTargets = new LinkedHashMap<Pair<String, String>, ResolveInfo>();
		LinkedList<String> addedKeys = new LinkedList<String>();

		targets:
		for (final ShareTargetDefinition currentTarget : shareTargets) {
			// This check is case-sensitive, unlike the key merge in parseTargets.
			if (addedKeys.contains(currentTarget.keyName)) {
				continue;
			}

			// An empty key, such as one from an empty target string, is dropped without trying any
			// of its options.
			if (currentTarget.keyName == null
					|| currentTarget.keyName.equals("")) {
				// If target has no name, skip it
				continue;
			}

			// Options are tried in parse order. For each option, all installed apps are scanned
			// before the next option is tried, so option order decides the winner, not the order
			// of installed apps.
			for (int i = 0; i < currentTarget.packageNames.size(); i++) {

				String packageName = currentTarget.packageNames.get(i);
				String activityName = currentTarget.activityNames.get(i);

				if (activityName == null) {
					// "FB::HC" gives the pair ("FB", "HC"), while an option with no activity gives
					// ("FB", "").
					activityName = "";
				}

				// Check if package is installed; the first fitting option wins
				for (final ResolveInfo resolveInfo : currentlyInstalledApps) {
					// If package name is null, it is the last option on the
					// list, accept it anyway
					if (packageName == null) {
						// A null package is accepted with a null ResolveInfo. Because this runs
						// inside the installed-apps loop, an empty installed list adds nothing,
						// not even these targets.
						foundTargets.put(
								new Pair<String, String>(currentTarget.keyName,
										activityName), null);
						addedKeys.add(currentTarget.keyName);
						continue targets;
					}

					// If package name matches search key on list, accept it
					if (packageName
							.equalsIgnoreCase(resolveInfo.activityInfo.packageName)) {
						// The package is compared ignoring case, and the map stores the
						// ResolveInfo of the first installed app that matches.
						foundTargets.put(
								new Pair<String, String>(currentTarget.keyName,
										activityName), resolveInfo);
						addedKeys.add(currentTarget.keyName);
						// continue targets leaves both inner loops, so once one option matches,
						// the definition's later options are never tried.
						continue targets;
					}

				}
				
			}
		}

		// A definition with no installed package and no null fallback option is absent from the
		// map.
		return foundTargets;
	}

}
