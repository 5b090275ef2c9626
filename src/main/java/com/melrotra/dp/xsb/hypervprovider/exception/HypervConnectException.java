/*
 * Distinct XSBException subtype for connection failures; it carries no extra state, only the
 * message and cause given to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervConnectException extends XSBException {

	private static final long serialVersionUID = 6979898565502409111L;

	public HypervConnectException() {
		super();
	}

	public HypervConnectException(String reason) {
		super(reason);
	}

	public HypervConnectException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
