/*
 * Enumerates value kinds: array, two floating and two integer widths, null, object and string.
 */
package com.melrotra.dp.xsb.commons;

public enum XSBPreferenceValueType {
	ARRAY, DOUBLE, FLOAT, INT, LONG, NULL, OBJECT, STRING;

}
