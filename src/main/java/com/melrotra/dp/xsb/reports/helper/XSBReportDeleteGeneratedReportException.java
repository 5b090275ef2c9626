/*
 * Reports a failed deletion of a single generated report; both constructors only delegate to
 * XSBReportException.
 */
package com.melrotra.dp.xsb.reports.helper;

import com.melrotra.dp.xsb.reports.common.exception.XSBReportException;

/**
 * Signal an error occurring deleting a generated report.
 */
public class XSBReportDeleteGeneratedReportException extends XSBReportException {

    /**
     * The explicit value keeps the serialized form independent of compiler-computed defaults.
     */
    private static final long serialVersionUID = 1L;

    public XSBReportDeleteGeneratedReportException(String message) {
        super(message);
    }
    
    public XSBReportDeleteGeneratedReportException(String message, Throwable cause) {
        super(message, cause);
    }

}
