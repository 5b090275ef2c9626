/*
 * Distinct XSBException subtype for DOM handling errors; its constructors add nothing and forward
 * message and cause to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervDomException extends XSBException {

	private static final long serialVersionUID = 1472448766304531527L;

	public HypervDomException() {
		super();
	}

	public HypervDomException(String reason) {
		super(reason);
	}

	public HypervDomException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
