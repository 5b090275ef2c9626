/*
 * Declares one enum constant, a message key for a report-rendering error.
 */
package com.melrotra.dp.xsb.reports.render.birt.pdf.impl.messages;

public enum Messages {
    MSG_REPORTSRENDERPDF_ERROR_RENDER_REPORT
}
