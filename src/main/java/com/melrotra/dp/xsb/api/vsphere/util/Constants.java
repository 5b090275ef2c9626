/*
 * Holds a shared string constant for values that are not known.
 */
package com.melrotra.dp.xsb.api.vsphere.util;

public class Constants {

	private Constants() {

	}

	public static String UNKNOWN = "unknown";
}
