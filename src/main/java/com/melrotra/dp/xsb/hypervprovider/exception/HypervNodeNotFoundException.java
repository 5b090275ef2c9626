/*
 * Distinct XSBException subtype raised when a cluster node cannot be found; it holds no fields and
 * forwards message and cause upward.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervNodeNotFoundException extends XSBException {

	private static final long serialVersionUID = -2632748064967341049L;

	public HypervNodeNotFoundException() {
		super();
	}

	public HypervNodeNotFoundException(String reason) {
		super(reason);
	}

	public HypervNodeNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
