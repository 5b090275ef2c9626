/*
 * Carries a message, and optionally an underlying cause, up to XSBReportException, so callers can
 * catch failures to delete a category's generated reports on their own.
 */
package com.melrotra.dp.xsb.reports.helper;

import com.melrotra.dp.xsb.reports.common.exception.XSBReportException;

/**
 * Signal an error occurring deleting generated reports for a category.
 */
public class XSBReportDeleteGeneratedReportByCategoryException extends XSBReportException {

    /**
     * Set explicitly so that serialization does not fall back to a computed default version.
     */
    private static final long serialVersionUID = 1L;

    public XSBReportDeleteGeneratedReportByCategoryException(String message) {
        super(message);
    }
    
    public XSBReportDeleteGeneratedReportByCategoryException(String message, Throwable cause) {
        super(message, cause);
    }

}
