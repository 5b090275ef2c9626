/*
 * Error type for WS-Management failures; the constructors forward an optional reason and cause to
 * XSBException and add no state.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervWsmanException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervWsmanException() {
		super();
	}

	public HypervWsmanException(String reason) {
		super(reason);
	}

	public HypervWsmanException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
