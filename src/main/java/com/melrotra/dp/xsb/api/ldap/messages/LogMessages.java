/*
 * Declares an enum with exactly two constants.
 */
package com.melrotra.dp.xsb.api.ldap.messages;

public enum LogMessages {
	/**
	 * Reordering constants changes their ordinal() values and compareTo results.
	 */
	LD_UNUSED_MESSAGE,
	LD_LDAP_GROUP_EXIST;
}
