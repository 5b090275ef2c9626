/*
 * Exception whose two message parameters are an unsupported parameter type name and the offending
 * value. It can optionally wrap a cause.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Report Parameter type is not supported exception
 * 
 */
public class XSBReportUnSupportParameterTypeException extends XSBException {
	private static final long serialVersionUID = 6122457251524946676L;

	public XSBReportUnSupportParameterTypeException(final String parameterTypeName, final String parameterValue) {
		setParameters(parameterTypeName, parameterValue);
	}

    public XSBReportUnSupportParameterTypeException(final String parameterTypeName, final String parameterValue, final Exception e) {
        // Passes a fixed message prefix and the cause to XSBException, then sets the same
        // parameters as the two-argument constructor.
        super("XSBReportUnSupportParameterTypeException cause: ", e);
        setParameters(parameterTypeName, parameterValue);
    }

    /**
     * Keeps the type name before the value in the array for both constructors.
     */
    private void setParameters(final String parameterTypeName, final String parameterValue) {
        setParams(new Object[] { parameterTypeName, parameterValue });
    }

}
