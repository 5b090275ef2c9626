package com.melrotra.dp.xsb.reports.render.birt.word.impl.messages;

/**
 * Log messages for report render module for word documents
 * 
 * 
 */
public enum LogMessages {
	/**
	 * Key for the log text when rendering a Word report fails.
	 */
	LOG_REPORTSRENDERWORD_ERROR_RENDER_REPORT;
}
