/*
 * An XSBException subtype with no state of its own; each of its three constructors only forwards
 * an optional reason and cause to the parent.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBDuplicateNewUsernameException extends XSBException {
	private static final long serialVersionUID = 1L;

	public XSBDuplicateNewUsernameException() {
		// NOP
	}
	
	public XSBDuplicateNewUsernameException(String reason) {
		super(reason);
	}
	
	public XSBDuplicateNewUsernameException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
