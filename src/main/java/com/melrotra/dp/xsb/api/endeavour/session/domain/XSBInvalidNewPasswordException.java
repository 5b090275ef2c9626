/*
 * An XSBSecurityException subtype with no state of its own, so handlers catching
 * XSBSecurityException also catch it; constructors forward the reason and cause unchanged.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.api.security.domain.XSBSecurityException;

public class XSBInvalidNewPasswordException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;

	public XSBInvalidNewPasswordException() {
		// NOP
	}
	
	public XSBInvalidNewPasswordException(String reason) {
		super(reason);
	}
	
	public XSBInvalidNewPasswordException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
