/*
 * Distinct XSBException subtype for a failed network deletion, catchable on its own; constructors
 * forward message and cause unchanged.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervDeleteNetworkException extends XSBException {

	private static final long serialVersionUID = -9108745918442999638L;

	public HypervDeleteNetworkException() {
		super();
	}

	public HypervDeleteNetworkException(String reason) {
		super(reason);
	}

	public HypervDeleteNetworkException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
