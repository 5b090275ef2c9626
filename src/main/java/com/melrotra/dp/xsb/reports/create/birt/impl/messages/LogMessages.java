package com.melrotra.dp.xsb.reports.create.birt.impl.messages;

/**
 * This enum class consists of log message keys used in the 
 * com.melrotra.dp.xsb.reports.create.birt.impl package.
 */
public enum LogMessages 
{
    /**
     * Log-side counterpart of the key used when document creation fails.
     */
    LOG_REPORTSCREATE_ERROR_CREATE_DOCUMENT,
}
