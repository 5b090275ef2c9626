package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Invalid view type exception. It's thrown when the view type is invalid
 * 
 */
public class XSBInvalidViewTypeException extends XSBException {

	private static final long serialVersionUID = 2071516573001852030L;

	/**
	 * The rejected view type is the only param for the message.
	 */
	public XSBInvalidViewTypeException(final String type) {
		setParams( new Object[] { type } );
	}
}
