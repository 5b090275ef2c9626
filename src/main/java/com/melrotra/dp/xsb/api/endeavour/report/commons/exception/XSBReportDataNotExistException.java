package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception when the report instance has no data collected
 * 
 */
public class XSBReportDataNotExistException extends XSBException {
	private static final long serialVersionUID = 1310725017706812274L;

	/**
	 * The instance id is the only param for the user message.
	 */
	public XSBReportDataNotExistException(final String reportInstanceId) {
		setParams( new Object[] { reportInstanceId } );
	}
	
}
