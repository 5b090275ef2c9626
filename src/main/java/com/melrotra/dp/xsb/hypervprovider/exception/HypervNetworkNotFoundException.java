/*
 * Distinct XSBException subtype raised when a network cannot be found; its three constructors add
 * no fields and forward message and cause to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervNetworkNotFoundException extends XSBException {

	private static final long serialVersionUID = -9179383384223863087L;

	public HypervNetworkNotFoundException() {
		super();
	}

	public HypervNetworkNotFoundException(String reason) {
		super(reason);
	}

	public HypervNetworkNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
