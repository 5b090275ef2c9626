package com.melrotra.dp.xsb.reports.create.birt.impl.messages;

/**
 * This enum class consists of message keys used in the
 * com.melrotra.dp.xsb.reports.create.birt.impl package.
 */
public enum Messages 
{
    /**
     * Used by CreateReportBirtImpl to look up the message for a failed document creation.
     */
    MSG_REPORTSCREATE_ERROR_CREATE_DOCUMENT,
}
