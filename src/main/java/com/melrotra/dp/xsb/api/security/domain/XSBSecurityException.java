/*
 * Common base of the security exceptions; its three constructors pass nothing, a reason, or a
 * reason and cause unchanged to XSBException.
 */
package com.melrotra.dp.xsb.api.security.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Base of the security (user, password, domain) errors.
 */
public class XSBSecurityException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBSecurityException() {
		super();
	}

	public XSBSecurityException(String reason) {
		super(reason);
	}

	public XSBSecurityException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
