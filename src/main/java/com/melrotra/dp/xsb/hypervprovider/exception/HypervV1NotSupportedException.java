/*
 * Error type named HypervV1NotSupported; its constructors forward an optional reason and cause to
 * XSBException, adding no fields or logic.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervV1NotSupportedException extends XSBException {

	private static final long serialVersionUID = 1L;

	public HypervV1NotSupportedException() {
		super();
	}

	public HypervV1NotSupportedException(String reason) {
		super(reason);
	}

	public HypervV1NotSupportedException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
