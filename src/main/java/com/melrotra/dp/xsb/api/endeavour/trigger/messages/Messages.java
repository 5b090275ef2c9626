/*
 * An enum with no constants, so it defines no message values.
 */
package com.melrotra.dp.xsb.api.endeavour.trigger.messages;

public enum Messages {
	;
}
