package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Generic exception for report data that does not fit any known criteria
 * 
 */
public class XSBReportDataGenericException extends XSBException {

	/**
	 * Declares no constructor, so it carries no params or message.
	 */
	private static final long serialVersionUID = 5588032065806131258L;

}
