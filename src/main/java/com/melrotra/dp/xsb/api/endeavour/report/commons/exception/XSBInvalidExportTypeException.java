package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Invalid type exception. It's thrown when using the type is invalid for exporting report data
 * 
 */
public class XSBInvalidExportTypeException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	/**
	 * The rejected export type is the only param for the message.
	 */
	public XSBInvalidExportTypeException(final String type) {
		setParams( new Object[] { type } );
	}
	
}
