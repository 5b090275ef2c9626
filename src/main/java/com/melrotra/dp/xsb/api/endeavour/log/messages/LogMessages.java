package com.melrotra.dp.xsb.api.endeavour.log.messages;

/**
 * Log messages that should be localized.
 *
 */
public enum LogMessages
{
	/**
	 * Unused message
	 */
	LOG_UNUSED_MESSAGE,
	
	/**
	 * Log type is not known to XSB
	 */
	LOG_UNKNOWN_LOG_TYPE;
}
