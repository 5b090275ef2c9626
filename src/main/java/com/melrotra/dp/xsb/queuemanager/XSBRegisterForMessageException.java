/*
 * Subclass of XSBException with a no-argument constructor and one that passes a detail message to
 * the superclass.
 */
package com.melrotra.dp.xsb.queuemanager;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBRegisterForMessageException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBRegisterForMessageException() {
		super();
	}

	public XSBRegisterForMessageException(String message) {
		super(message);
	}

}
