/*
 * Unchecked XSBException subtype that callers can catch apart from other failures; its
 * constructors forward nothing, a reason, or a reason with its cause.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervOpenSessionException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervOpenSessionException() {
		super();
	}

	public HypervOpenSessionException(String reason) {
		super(reason);
	}

	public HypervOpenSessionException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
