package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.api.security.domain.XSBSecurityException;

/**
 * Subtype of XSBSecurityException, so handlers catching that parent also catch it; its
 * constructors only forward the reason and cause upward.
 */
public class XSBInvalidDomainException extends XSBSecurityException {
	
	private static final long serialVersionUID = 1L;

	public XSBInvalidDomainException() {
		super();
	}

	public XSBInvalidDomainException(String reason) {
		super(reason);
	}
	
	public XSBInvalidDomainException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
