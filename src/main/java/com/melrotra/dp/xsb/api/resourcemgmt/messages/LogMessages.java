package com.melrotra.dp.xsb.api.resourcemgmt.messages;

/**
 * This enum is a holder for log messages in the application.
 */
public enum LogMessages {
	/**
	 * The lone semicolon ends an empty constant list; add constants before it.
	 */
	;
}
