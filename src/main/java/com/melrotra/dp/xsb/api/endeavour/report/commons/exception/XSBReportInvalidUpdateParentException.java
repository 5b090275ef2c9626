package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Report Invalid update parent exception. It's thrown when the parent id of the report does not exist
 * 
 */
public class XSBReportInvalidUpdateParentException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	/**
	 * The report id is the only param for the message.
	 */
	public XSBReportInvalidUpdateParentException(final String reportIdStr) {
		setParams( new Object[] { reportIdStr } );
	}

}
