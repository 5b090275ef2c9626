/*
 * Exception built in one of two ways: from a parameter name and its data type as message
 * parameters, or from a plain message with an optional cause.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBReportInvalidParameterValueException extends XSBException {
	private static final long serialVersionUID = -3622249739065782608L;
	
	public XSBReportInvalidParameterValueException(final String parameter, final String dataType) {
	    setParams( new Object[] { parameter, dataType } );
	}

    /**
     * These two forms set no message parameters, so the detail comes only from the message text.
     */
    public XSBReportInvalidParameterValueException(String message) {
        super(message);
    }

    public XSBReportInvalidParameterValueException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
