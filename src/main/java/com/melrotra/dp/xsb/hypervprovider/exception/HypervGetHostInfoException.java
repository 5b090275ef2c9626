/*
 * Distinct XSBException subtype for failures reading host information; it adds no state and passes
 * message and cause to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervGetHostInfoException extends XSBException {

	private static final long serialVersionUID = 6951241181318793233L;

	public HypervGetHostInfoException() {
		super();
	}

	public HypervGetHostInfoException(String reason) {
		super(reason);
	}

	public HypervGetHostInfoException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
