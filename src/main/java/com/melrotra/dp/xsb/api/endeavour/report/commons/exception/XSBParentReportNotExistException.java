/*
 * Exception that carries a report id as its single message parameter. The id is accepted either as
 * a long, which is boxed to Long, or as a string.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Parent report does not exist exception
 * 
 */
public class XSBParentReportNotExistException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	public XSBParentReportNotExistException(final long reportId) {
		setParams( new Object[] { reportId } );
	}

	public XSBParentReportNotExistException(final String reportIdStr) {
		setParams( new Object[] { reportIdStr } );
	}
	
}
