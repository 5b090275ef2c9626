/*
 * Signals a missing Pure record. The two constructors pass the message, with or without a cause,
 * directly to XSBException.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

import com.melrotra.dp.xsb.commons.XSBException;

public class PureDoesNotExistException extends XSBException {

	private static final long serialVersionUID = -2553022297538354092L;

	public PureDoesNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public PureDoesNotExistException(String message) {
		super(message);
	}

}
