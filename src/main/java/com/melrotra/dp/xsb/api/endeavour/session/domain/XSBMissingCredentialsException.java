/*
 * XSBException subtype adding no state; all three constructors simply delegate to the matching
 * parent constructor with the given reason and cause.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBMissingCredentialsException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBMissingCredentialsException() {
		super();
	}

	public XSBMissingCredentialsException(String reason) {
		super(reason);
	}

	public XSBMissingCredentialsException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
