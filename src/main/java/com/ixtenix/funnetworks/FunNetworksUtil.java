/*
 * Checks that a string is an absolute web address before it is used. Malformed strings and other
 * schemes such as "mailto" give false instead of an exception.
 */
package com.ixtenix.funnetworks;

import java.net.URI;
import java.net.URISyntaxException;

public final class FunNetworksUtil {

	private FunNetworksUtil() {
	}

	/** True for an http or https URL with a host. */
	public static boolean isValid(String url) {
		if (url == null) {
			return false;
		}
		try {
			URI uri = new URI(url);
			return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) && uri.getHost() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
