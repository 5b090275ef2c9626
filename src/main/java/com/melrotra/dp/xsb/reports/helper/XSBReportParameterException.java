package com.melrotra.dp.xsb.reports.helper;

import com.melrotra.dp.xsb.reports.common.exception.XSBReportException;

/**
 * Signal an exception thrown when obtaining parameters from a report.
 */
public class XSBReportParameterException extends XSBReportException {

    private static final long serialVersionUID = 1L;

    public XSBReportParameterException(String message) {
        super(message);
    }
    
    /**
     * Use this form to keep the originating exception attached as the cause.
     */
    public XSBReportParameterException(String message, Throwable cause) {
        super(message, cause);
    }

}
