/*
 * Exception whose single message parameter is the parameter name passed to its constructor.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBReportParameterValueNotExistException extends XSBException {
	private static final long serialVersionUID = -3622249739065782608L;
	
	public XSBReportParameterValueNotExistException(final String parameter) {
	    setParams( new Object[] { parameter } );
	}
}
