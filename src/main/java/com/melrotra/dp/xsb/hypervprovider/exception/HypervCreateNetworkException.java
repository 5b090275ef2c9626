/*
 * Distinct XSBException subtype for a failed network creation, catchable on its own; each
 * constructor just forwards to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervCreateNetworkException extends XSBException {

	private static final long serialVersionUID = 2099325467889256670L;

	public HypervCreateNetworkException() {
		super();
	}

	public HypervCreateNetworkException(String reason) {
		super(reason);
	}

	public HypervCreateNetworkException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
