package com.melrotra.dp.xsb.api.endeavour.report.messages;

/**
 * The Enum Messages, which saves the message codes used to get localized message Text.
 */

public enum Messages {
	
	// API
	REPORT_SCHEMA_COMMENT, REPORT_SCHEMA_EXPORT_PROMPT_TEXT, REPORT_SCHEMA_STORE_PROMPT_TEXT, REPORT_RUN_TITLE, 	
	/**
	 * ECLIPSE_BIRT and ECLIPSE_BIRT_VERSION supply the engine name and version text that the
	 * engine resource reports.
	 */
	REPORT_PARAMETERS, REPORT_EXPORT_FORMAT_TITLE, REPORT_EXPORT_PATH_TITLE, ECLIPSE_BIRT, ECLIPSE_BIRT_VERSION
}
