/*
 * Exception with two message parameters: the missing parameter name first, then the report id
 * string.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Report Parameter does not exist exception
 * 
 */
public class XSBReportParameterNotExistException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	public XSBReportParameterNotExistException(final String parameterStr, final String reportIdStr) {
		setParams( new Object[] { parameterStr, reportIdStr } );
	}

}
