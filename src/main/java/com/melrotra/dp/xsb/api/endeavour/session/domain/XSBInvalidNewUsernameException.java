/*
 * Declares an XSBSecurityException subtype whose three constructors pass an optional reason and
 * cause straight to the superclass.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.api.security.domain.XSBSecurityException;

/**
 * Extends XSBSecurityException, unlike XSBDuplicateNewUsernameException, which extends
 * XSBException.
 */
public class XSBInvalidNewUsernameException extends XSBSecurityException {

	private static final long serialVersionUID = 1L;

	/**
	 * Implicitly calls the superclass no-argument constructor, so no reason is passed.
	 */
	public XSBInvalidNewUsernameException() {
		// NOP
	}
	
	public XSBInvalidNewUsernameException(String reason) {
		super(reason);
	}
	
	public XSBInvalidNewUsernameException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
