/*
 * Enum of site log message keys, holding a single constant.
 */
package com.melrotra.dp.xsb.api.site.messages;

public enum LogMessages {
    SITE_MSG_UNUSED
}
