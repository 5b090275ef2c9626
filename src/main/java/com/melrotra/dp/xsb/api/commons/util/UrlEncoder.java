package com.melrotra.dp.xsb.api.commons.util;

/**
 * Delegates URL encoding to com.melrotra.dp.xsb.commons.web.UrlEncoder.
 */
public class UrlEncoder {

	/**
	 * Use the com.melrotra.dp.xsb.commons.web.UrlEncoder class instead of this class.
	 * @deprecated
	 */
	public static String encode(String text){
		// Forwards unchanged, so behaviour is exactly that of the web UrlEncoder.
		return com.melrotra.dp.xsb.commons.web.UrlEncoder.encode(text);
	}
}
