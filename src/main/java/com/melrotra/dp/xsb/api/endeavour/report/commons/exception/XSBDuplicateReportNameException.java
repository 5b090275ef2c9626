/*
 * Exception with two message parameters: the report name that already exists, followed by the
 * category it is in.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBDuplicateReportNameException extends XSBException {
	private static final long	serialVersionUID	= 1L;
	
	public XSBDuplicateReportNameException(final String alreadyExistsReportName, final String inCategory) {
		setParams( new Object[] { alreadyExistsReportName, inCategory } );
	}

}
