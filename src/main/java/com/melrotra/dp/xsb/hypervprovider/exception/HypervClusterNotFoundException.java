/*
 * Distinct XSBException subtype raised when a cluster cannot be found; it adds no fields and
 * passes message and cause straight to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervClusterNotFoundException extends XSBException {

	private static final long serialVersionUID = -5613330996297239305L;

	public HypervClusterNotFoundException() {
		super();
	}

	public HypervClusterNotFoundException(String reason) {
		super(reason);
	}

	public HypervClusterNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
