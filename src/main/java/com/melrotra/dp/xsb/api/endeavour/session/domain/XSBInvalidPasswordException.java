/*
 * An XSBException subtype with no fields; its constructors pass an optional reason and cause
 * unchanged to the parent.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBInvalidPasswordException extends XSBException {

	private static final long serialVersionUID = 7061763502185826101L;

	/**
	 * The empty body still calls the parent's no-argument constructor implicitly.
	 */
	public XSBInvalidPasswordException() {}

	public XSBInvalidPasswordException(String reason) {
		super(reason);
	}

	public XSBInvalidPasswordException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
