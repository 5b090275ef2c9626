/*
 * Holds the one key for logging an Excel render failure.
 */
package com.melrotra.dp.xsb.reports.render.birt.excel.impl.messages;

public enum LogMessages {
	LOG_REPORTSRENDEREXCEL_ERROR_RENDER_REPORT
}
