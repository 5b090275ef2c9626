/*
 * Distinct XSBException subtype used when a default site does not exist; it carries no extra state
 * and forwards message and cause to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervDefaultSiteDoesNotExistException extends XSBException {

	private static final long serialVersionUID = -6448166893147480133L;

	public HypervDefaultSiteDoesNotExistException() {
		super();
	}

	public HypervDefaultSiteDoesNotExistException(String reason) {
		super(reason);
	}

	public HypervDefaultSiteDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
