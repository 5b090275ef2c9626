/*
 * Enum declaring one constant, XSBException, with no fields or methods.
 */
package com.melrotra.dp.xsb.api.endeavour.update.messages;

public enum LogMessages {
	XSBException
}
