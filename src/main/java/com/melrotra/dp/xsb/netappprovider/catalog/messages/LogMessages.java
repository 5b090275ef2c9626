/*
 * Enumerates log message constants for the catalog package; it declares one constant.
 */
package com.melrotra.dp.xsb.netappprovider.catalog.messages;

public enum LogMessages{

	NP_UNUSED_MESSAGE;
	
}
