/*
 * Marks failures in listing available reports, delegating the message and optional cause to
 * XSBReportException.
 */
package com.melrotra.dp.xsb.reports.helper;

import com.melrotra.dp.xsb.reports.common.exception.XSBReportException;

/**
 * Signal an error occurring getting available reports.
 */
public class XSBReportGetReportsException extends XSBReportException {

    /**
     * Set explicitly so that serialization does not fall back to a computed default.
     */
    private static final long serialVersionUID = 1L;

    public XSBReportGetReportsException(String message) {
        super(message);
    }
    
    public XSBReportGetReportsException(String message, Throwable cause) {
        super(message, cause);
    }

}
