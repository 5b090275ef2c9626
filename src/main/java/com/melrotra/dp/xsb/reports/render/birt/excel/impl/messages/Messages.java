/*
 * Holds the one message key for an Excel render failure.
 */
package com.melrotra.dp.xsb.reports.render.birt.excel.impl.messages;

public enum Messages {
	MSG_REPORTSRENDEREXCEL_ERROR_RENDER_REPORT
}
