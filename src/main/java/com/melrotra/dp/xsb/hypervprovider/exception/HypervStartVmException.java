/*
 * Error type for a failed VM start; all three constructors pass their optional reason and cause
 * straight to XSBException unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervStartVmException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervStartVmException() {
		super();
	}

	public HypervStartVmException(String reason) {
		super(reason);
	}

	public HypervStartVmException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
