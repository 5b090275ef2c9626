package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Generic exception for report instance that does not fit any other criteria
 * 
 */
public class XSBReportInstanceGenericException extends XSBException {

	/**
	 * Declares no constructor, so it carries no params or message.
	 */
	private static final long serialVersionUID = -9052088766062810465L;
	
}
