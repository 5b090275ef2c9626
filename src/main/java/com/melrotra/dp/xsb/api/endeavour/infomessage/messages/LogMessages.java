/*
 * Declares two constants naming info-message log messages.
 */
package com.melrotra.dp.xsb.api.endeavour.infomessage.messages;

public enum LogMessages {
	INFOMESSAGE_UNUSED_MESSAGE,
	INFOMESSAGE_UNKNOWN_MESSAGE_NAME
}
