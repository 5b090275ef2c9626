/*
 * Exception whose single message parameter is the report instance id, held as a string, with no
 * message text or cause.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception when the report instance does not exist
 * 
 */
public class XSBReportInstanceNotExistException extends XSBException {
	private static final long serialVersionUID = 1310725017706812274L;

	public XSBReportInstanceNotExistException(final String reportInstanceId) {
		setParams( new Object[] { reportInstanceId } );
	}
	
}
