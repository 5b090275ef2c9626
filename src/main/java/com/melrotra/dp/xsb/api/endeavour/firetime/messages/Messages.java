/*
 * Declares an enum with no constants, so it has no values.
 */
package com.melrotra.dp.xsb.api.endeavour.firetime.messages;

public enum Messages {

	;

}
