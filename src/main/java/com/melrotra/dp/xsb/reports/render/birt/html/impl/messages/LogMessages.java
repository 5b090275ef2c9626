/*
 * Enum holding a single constant, named for an HTML report rendering error log message.
 */
package com.melrotra.dp.xsb.reports.render.birt.html.impl.messages;

public enum LogMessages {
    LOG_REPORTSRENDERHTML_ERROR_RENDER_REPORT
}
