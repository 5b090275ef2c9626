/*
 * Distinct XSBException subtype for I/O failures; it carries no extra fields and forwards message
 * and cause to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervIoException extends XSBException {

	private static final long serialVersionUID = 3859686009894916810L;

	public HypervIoException() {
		super();
	}

	public HypervIoException(String reason) {
		super(reason);
	}

	public HypervIoException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
