/*
 * Error type named for an unauthenticated Hyper-V session; the constructors forward an optional
 * reason message and cause to XSBException unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervUnauthenticatedException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervUnauthenticatedException() {
		super();
	}

	public HypervUnauthenticatedException(String reason) {
		super(reason);
	}

	public HypervUnauthenticatedException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
