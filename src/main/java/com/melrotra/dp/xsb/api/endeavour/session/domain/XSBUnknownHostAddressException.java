/*
 * Extends XSBSecurityException, so catch blocks for that type also receive it; constructors merely
 * forward the optional reason and cause to it.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.api.security.domain.XSBSecurityException;

public class XSBUnknownHostAddressException extends XSBSecurityException {

	private static final long serialVersionUID = 1L;

	public XSBUnknownHostAddressException() {
		super();
	}

	public XSBUnknownHostAddressException(String reason) {
		super(reason);
	}

	public XSBUnknownHostAddressException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
