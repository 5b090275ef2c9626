/*
 * Exception with two message parameters: the selected value first and the parameter name second,
 * and callers must keep that order.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBReportInvalidSelectedParameterValueException extends
		XSBException {

	private static final long serialVersionUID = -5275315064496813827L;
	
	public XSBReportInvalidSelectedParameterValueException(final String selectedValue, final String parameter) {
	    setParams( new Object[] { selectedValue, parameter } );
	}
}
