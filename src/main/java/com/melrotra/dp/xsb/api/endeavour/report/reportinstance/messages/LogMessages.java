package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.messages;

/**
 * LogMessages defines all log messages in Report Instances Module
 *
 */
public enum LogMessages
{
    /**
     * Log messages
     */
    XSBInvalidOperatorInFilterException,
    /**
     * These constants are plain enum values, not exception classes, despite the Exception suffix.
     */
    XSBReportInstanceNotExistException,
    XSBReportInstanceGenericException,
    XSBInvalidDownloadTypeException,
    XSBInvalidViewTypeException,
    XSBInvalidActionException

}
