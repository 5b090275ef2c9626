package com.melrotra.dp.xsb.api.endeavour.preference.messages;

/**
 * Possible log messages
 */
public enum LogMessages {
	/**
	 * This is the only log message key defined in this package.
	 */
	PREFERENCE_UNKNOWN_PREFERENCE_NAME
}
