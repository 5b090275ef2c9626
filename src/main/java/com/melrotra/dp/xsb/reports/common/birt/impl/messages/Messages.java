package com.melrotra.dp.xsb.reports.common.birt.impl.messages;

/**
 * Keys resolved per locale through EnumMessageSource for user-facing errors of the report engine
 * factory.
 */
public enum Messages {
    MSG_REPORTSCOMMON_ERROR_PLATFORM_STARTUP
}
