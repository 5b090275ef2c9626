/*
 * Error type for a failed VM stop; each constructor forwards its optional reason and cause to
 * XSBException without change or added state.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervStopVmException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervStopVmException() {
		super();
	}

	public HypervStopVmException(String reason) {
		super(reason);
	}

	public HypervStopVmException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
