/*
 * Declares two field-less enum constants that serve as alert log message keys.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.messages;

public enum LogMessages {

	ALERT_UNUSED_MESSAGE,
	ALERT_UNKNOWN_ALERT_TYPE,
	
}
