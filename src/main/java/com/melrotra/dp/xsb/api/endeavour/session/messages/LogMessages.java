/*
 * An enum with a single constant, so SM_UNUSED_MESSAGE is its only value.
 */
package com.melrotra.dp.xsb.api.endeavour.session.messages;

public enum LogMessages {
    SM_UNUSED_MESSAGE
}
