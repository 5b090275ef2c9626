package com.melrotra.dp.xsb.reports.helper.birt.impl.messages;

/**
 * The enum is encapsulating a bunch of message types .
 * 
 */
public enum Messages {

	/**
	 * Renaming a constant changes its name() and valueOf() lookup; reordering changes ordinal().
	 */
	MSG_REPORTSHELPER_ERROR_READ_PARAMETER, MSG_REPORTSHELPER_ERROR_READ_REPORT_FILES, MSG_REPORTSHELPER_ERROR_GET_REPORTS, MSG_REPORTSHELPER_ERROR_DELETE_GENERATED_REPORT, MSG_REPORTSHELPER_ERROR_DELETE_GENERATED_REPORT_BY_TYPE, MSG_REPORTSHELPER_ERROR_DELETE_GENERATED_REPORT_BY_CATEGORY

}
