package com.melrotra.dp.xsb.commons;

/**
 * Message Types defined for log messages
 *
 */

public enum XSBMessageType {
	/**
	 * Message types for log entries; reordering constants changes their ordinals.
	 */
	ACCESS, ALERT, CRITICAL, DEBUG, DETAIL, ERROR, EVENT, INFO, WARN, SUMMARY, SYSTEM, TRIGGER, UNKNOWN;
}
