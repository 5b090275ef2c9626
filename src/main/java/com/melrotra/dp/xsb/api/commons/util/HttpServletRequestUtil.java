/*
 * Reads client details from a request: the caller's address, taken from the x-forwarded-for header
 * when present and from the connection otherwise, and whether the API token header was sent.
 */
package com.melrotra.dp.xsb.api.commons.util;

import javax.servlet.http.HttpServletRequest;

public class HttpServletRequestUtil {
	protected static final String X_FORWARDED_FOR_HEADER_NAME = "x-forwarded-for";

	public static String getRemoteAddress(HttpServletRequest request) {
		String forwardedForHeader = request.getHeader(X_FORWARDED_FOR_HEADER_NAME);

		if (forwardedForHeader != null)  {
			if (hasMultipleAddresses(forwardedForHeader)) {
				// For a header "client, proxy1, proxy2" the leftmost entry, "client", is returned
				// trimmed; a header with one entry is returned exactly as sent.
				return getClientAddress(forwardedForHeader);
			} else {
				return forwardedForHeader;
			}
		} else {
			return request.getRemoteAddr();
		}
	}

	private static boolean hasMultipleAddresses(String forwardedForHeader) {
		return forwardedForHeader.indexOf(',') != -1;
	}

	private static String getClientAddress(String forwardedForHeader) {
		return forwardedForHeader.split(",")[0].trim();
	}
	
	public static boolean hasAPITokenHeader (HttpServletRequest request) {
		String tokenId = request.getHeader(Constants.SESSION_TOKEN_HEADER);
		// Only presence is checked, so a header with an empty value also counts.
		return (tokenId != null);
	}
}
