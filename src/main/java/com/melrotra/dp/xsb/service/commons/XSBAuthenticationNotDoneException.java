/*
 * Subclass of XSBException named for authentication not having been done, with a no-argument and a
 * message constructor.
 */
package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBAuthenticationNotDoneException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBAuthenticationNotDoneException() {
		super();
	}
	
	public XSBAuthenticationNotDoneException(String message) {
		super(message);
	}
}
