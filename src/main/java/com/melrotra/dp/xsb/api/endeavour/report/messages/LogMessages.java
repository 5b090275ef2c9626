package com.melrotra.dp.xsb.api.endeavour.report.messages;

/**
 * The Enum LogMessages, which saves the error message codes and help to get logging related error message Text.
 */

public enum LogMessages {
	/**
	 * Each constant serves as a message key for the log message source, e.g. with the missing
	 * parameter name and report id as arguments.
	 */
	XSBInvalidOperatorInFilterException, XSBInvalidActionException, XSBReportInvalidDeleteParentException, 
	XSBReportParameterNotExistException, XSBParentReportNotExistException, XSBReportInvalidUpdateParentException, 
	XSBReportInvalidParameterValueException, XSBReportNotExistException
}
