/*
 * An XSBSecurityException subtype holding no extra state; handlers written for
 * XSBSecurityException catch it too, and its constructors pass reason and cause to the parent.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.api.security.domain.XSBSecurityException;

public class XSBInvalidPasswordOrUsernameException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBInvalidPasswordOrUsernameException() {
		// NOP
	}
	
	public XSBInvalidPasswordOrUsernameException(String reason) {
		super(reason);
	}
	
	public XSBInvalidPasswordOrUsernameException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
