/*
 * Error type named for an unrecognised host version; the three constructors pass an optional
 * reason and underlying cause on to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervUnknownVersionException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervUnknownVersionException() {
		super();
	}

	public HypervUnknownVersionException(String reason) {
		super(reason);
	}

	public HypervUnknownVersionException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
