package com.ixtenix.talkingfriends;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Analytics stand-in: the analytics service is not part of this build, so events are only recorded
 * in memory, one line per event with its parameters.
 */
public class AnalyticsTracker {

	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void logEvent(String event) {
		events.add(event);
	}

	public static void logEvent(String event, String key, String value) {
		events.add(event + " " + key + "=" + value);
	}

	public void logEvent(String event, String... params) {
		events.add(event + " " + Arrays.toString(params));
	}
}
