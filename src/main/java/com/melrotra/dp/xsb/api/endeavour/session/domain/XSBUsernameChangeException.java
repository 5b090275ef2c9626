/*
 * An XSBException subtype that adds no state; its constructors pass an optional reason and cause
 * to the parent.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBUsernameChangeException extends XSBException {
	private static final long serialVersionUID = 1L;

	public XSBUsernameChangeException() {
		// NOP
	}
	
	public XSBUsernameChangeException(String reason) {
		super(reason);
	}
	
	public XSBUsernameChangeException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
