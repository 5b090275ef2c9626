/*
 * Declares a fixed set of named message keys as enum constants with no fields or behavior, so only
 * each constant's name and position carry meaning.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.messages;

public enum LogMessages {

	XSBDownloadFileIOException, XSBReportDocFileIOException, XSBDownloadFileNotExistException,

	XSBDownloadFileSizeException, XSBAsyncTaskNotExistException, XSBReportNotExistException, XSBReportParameterValueNotExistException,

	XSBReportInvalidParameterValueException, XSBReportUnSupportParameterTypeException, XSBReportParameterNotExistException,

	XSBReportInstanceNotExistException, XSBReportDocumentNotExistException,

	/**
	 * Inserting or reordering constants changes their ordinal values.
	 */
	CLEANUP_EXECUTOR, INVALID_SCHEDULE, INVALID_RETENTION_DAY, XSBInvalidActionException, XSBInvalidDownloadTypeException
}
