/*
 * Exception that carries a report id as its single message parameter, given as a long or a string.
 * The string form can also wrap a cause.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Report does not exist exception
 * 
 */
public class XSBReportNotExistException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	public XSBReportNotExistException(final long reportId) {
		setParams( new Object[] { reportId } );
	}

    public XSBReportNotExistException(final String reportIdStr) {
        setStringParams(reportIdStr);
    }

    public XSBReportNotExistException(final String reportIdStr, final Exception e) {
        // The fixed prefix becomes the message text and the cause keeps the underlying failure,
        // while the id still goes into the parameters.
        super("XSBReportNotExistException cause: ", e);
        setStringParams(reportIdStr);
    }

    /**
     * Shared by both string constructors so they fill the parameter array the same way.
     */
    private void setStringParams(final String reportIdStr) {
        setParams(new Object[] { reportIdStr });
    }
}
