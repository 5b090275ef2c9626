/*
 * Takes the text after the last slash of an href and drops any query part starting at '?':
 * "/users/42?x=1" becomes "42?x=1", then "42". With no slash, the whole href is used.
 */
package com.melrotra.dp.xsb.commons.utility;

public class UserUtil {

	public static String extractUserIdFromHref(String href) {
		String userId = extractUserIdWithPossibleUrlParameters(href);

		if (userIdIncludesUrlParameters(userId)) {
			return removeParametersFromUserId(userId);
		} else {
			return userId;
		}
	}

	private static String extractUserIdWithPossibleUrlParameters(String href) {
		int indexOfLastSlashInHref = href.lastIndexOf('/');
		return href.substring(indexOfLastSlashInHref + 1);
	}

	private static boolean userIdIncludesUrlParameters(String userId) {
		// Requires '?' after the first character, so a segment like "?x=1" is returned whole.
		return userId.indexOf('?') > 0;
	}

	private static String removeParametersFromUserId(String userId) {
		int startIndexOfParametersInHref = userId.indexOf('?');
		return userId.substring(0, startIndexOfParametersInHref);
	}

}
