package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Invalid type exception. It's thrown when the type is invalid for downloading report data
 * 
 */
public class XSBInvalidDownloadTypeException extends XSBException {

	private static final long serialVersionUID = 6122457251524946676L;

	/**
	 * The rejected type is the only param; it may be empty.
	 */
	public XSBInvalidDownloadTypeException(final String type) {
		setParams( new Object[] { type } );
	}
	
}
