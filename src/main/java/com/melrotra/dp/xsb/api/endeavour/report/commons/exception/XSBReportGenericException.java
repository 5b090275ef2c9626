package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Generic exception for report that does not fit any other criteria
 * 
 */
public class XSBReportGenericException extends XSBException {

	/**
	 * Declares no constructor, so it carries no params or message.
	 */
	private static final long serialVersionUID = 3388964212621311169L;
	
}
