/*
 * Distinct XSBException subtype for when no route to the host exists; constructors carry no extra
 * state and forward to the parent.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervNoRouteToHostException extends XSBException {

	private static final long serialVersionUID = 3274554823675406700L;

	public HypervNoRouteToHostException() {
		super();
	}

	public HypervNoRouteToHostException(String reason) {
		super(reason);
	}

	public HypervNoRouteToHostException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
