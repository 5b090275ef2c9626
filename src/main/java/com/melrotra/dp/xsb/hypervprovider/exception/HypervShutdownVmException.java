/*
 * Unchecked XSBException subtype that can be caught on its own; its constructors hand the parent
 * nothing, a reason, or a reason and its cause.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervShutdownVmException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervShutdownVmException() {
		super();
	}

	public HypervShutdownVmException(String reason) {
		super(reason);
	}

	public HypervShutdownVmException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
