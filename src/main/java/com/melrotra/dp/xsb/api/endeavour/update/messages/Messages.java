/*
 * Enum declaring two constants, LICENSE_ECX_NAME and LICENSE_ECX_DESCRIPTION, with no other
 * members.
 */
package com.melrotra.dp.xsb.api.endeavour.update.messages;

public enum Messages {
	LICENSE_ECX_NAME, LICENSE_ECX_DESCRIPTION
}
