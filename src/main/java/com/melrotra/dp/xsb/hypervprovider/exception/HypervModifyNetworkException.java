/*
 * Distinct XSBException subtype for a failed network change; it adds no fields and passes message
 * and cause straight to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervModifyNetworkException extends XSBException {

	private static final long serialVersionUID = 1495299973775721171L;

	public HypervModifyNetworkException() {
		super();
	}

	public HypervModifyNetworkException(String reason) {
		super(reason);
	}

	public HypervModifyNetworkException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
