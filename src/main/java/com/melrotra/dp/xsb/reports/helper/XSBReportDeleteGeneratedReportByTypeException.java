/*
 * Wraps failures in removing generated reports of one type, passing the message and optional cause
 * straight to XSBReportException.
 */
package com.melrotra.dp.xsb.reports.helper;

import com.melrotra.dp.xsb.reports.common.exception.XSBReportException;

/**
 * Signal an error occurring deleting generated reports for a type.
 */
public class XSBReportDeleteGeneratedReportByTypeException extends XSBReportException {

    private static final long serialVersionUID = 1L;

    public XSBReportDeleteGeneratedReportByTypeException(String message) {
        super(message);
    }
    
    /**
     * Use this form when wrapping another exception, which is passed on as the cause.
     */
    public XSBReportDeleteGeneratedReportByTypeException(String message, Throwable cause) {
        super(message, cause);
    }

}
