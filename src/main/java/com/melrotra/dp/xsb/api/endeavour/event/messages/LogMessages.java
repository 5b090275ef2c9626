package com.melrotra.dp.xsb.api.endeavour.event.messages;

/**
 * Log messages domain for the event component.
 *
 *
 */
public enum LogMessages {

	/**
	 * Use for messages that still are not defined, but are expected to be used.
	 */
	EVENT_UNUSED_MESSAGE,

	/**
	 * Logged when attempting to create an event of an unknown type
	 */
	EVENT_UNKNOWN_EVENT_TYPE,
}
