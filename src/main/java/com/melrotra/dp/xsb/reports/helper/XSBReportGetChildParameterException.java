package com.melrotra.dp.xsb.reports.helper;

import com.melrotra.dp.xsb.reports.common.exception.XSBReportException;

/**
 * Signal an exception thrown when obtaining a child parameter for a report parameter. 
 */
public class XSBReportGetChildParameterException extends XSBReportException {

    private static final long serialVersionUID = 1L;

    public XSBReportGetChildParameterException(String message) {
        super(message);
    }
    
    /**
     * Pass the underlying exception here rather than only its message, so the cause chain
     * survives.
     */
    public XSBReportGetChildParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
