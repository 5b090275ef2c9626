/*
 * Raised when getting a generated report fails; the message and optional cause go straight to
 * XSBReportException.
 */
package com.melrotra.dp.xsb.reports.helper;

import com.melrotra.dp.xsb.reports.common.exception.XSBReportException;

/**
 * Signal an error occurring getting a generated report.
 */
public class XSBReportGetGeneratedReportException extends XSBReportException {

    private static final long serialVersionUID = 1L;

    public XSBReportGetGeneratedReportException(String message) {
        super(message);
    }
    
    /**
     * Takes the underlying exception so the failure's origin travels with it.
     */
    public XSBReportGetGeneratedReportException(String message, Throwable cause) {
        super(message, cause);
    }

}
