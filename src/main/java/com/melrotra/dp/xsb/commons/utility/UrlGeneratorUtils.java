/*
 * Joins a URL and an endpoint, adding a slash only when the URL lacks one: "a/" or "a" plus "b"
 * both give "a/b".
 */
package com.melrotra.dp.xsb.commons.utility;

public final class UrlGeneratorUtils {
	
	private UrlGeneratorUtils() {
		// to prevent instantiation of utility class
	}

	public static String join(String url, String endpoint){
		if (url.endsWith("/")) {
			return String.format("%s%s", url, endpoint);
		} else {
			return String.format("%s/%s", url, endpoint);
		}
	}
}
