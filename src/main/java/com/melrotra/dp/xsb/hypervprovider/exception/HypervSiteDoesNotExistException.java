/*
 * Unchecked XSBException subtype that callers can catch separately; its three constructors pass no
 * message, a reason, or a reason with the causing throwable upward.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervSiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervSiteDoesNotExistException() {
		super();
	}

	public HypervSiteDoesNotExistException(String reason) {
		super(reason);
	}

	public HypervSiteDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
