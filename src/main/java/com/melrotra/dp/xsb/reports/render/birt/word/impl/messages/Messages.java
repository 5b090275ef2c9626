package com.melrotra.dp.xsb.reports.render.birt.word.impl.messages;

/**
 * Messages for reports render module for word documents
 * 
 *
 */
public enum Messages {
	/**
	 * Key for the localized message thrown when rendering a Word report fails.
	 */
	MSG_REPORTSRENDERWORD_ERROR_RENDER_REPORT;
}
