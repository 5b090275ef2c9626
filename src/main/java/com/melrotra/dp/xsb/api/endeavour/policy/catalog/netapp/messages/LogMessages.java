/*
 * Declares a single log message key constant and nothing else.
 */
package com.melrotra.dp.xsb.api.endeavour.policy.catalog.netapp.messages;

public enum LogMessages {

	PM_UNUSED_MESSAGE
}
