package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Report Invalid delete exception. It's thrown when the parent report has other existing reports which has the parent id
 * 
 */
public class XSBReportInvalidDeleteParentException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	/**
	 * The parent report id is the only param for the message.
	 */
	public XSBReportInvalidDeleteParentException(final String reportId) {
		setParams( new Object[] { reportId } );
	}

}
