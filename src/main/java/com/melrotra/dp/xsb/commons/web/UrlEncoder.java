package com.melrotra.dp.xsb.commons.web;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes text for use in a URL, as UTF-8.
 */
public class UrlEncoder {

	public static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
