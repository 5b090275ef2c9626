/*
 * Distinct XSBException subtype for failures invoking a method; it holds no state of its own and
 * forwards message and cause to the parent.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervMethodInvokingException extends XSBException {

	private static final long serialVersionUID = 632031091043610515L;

	public HypervMethodInvokingException() {
		super();
	}

	public HypervMethodInvokingException(String reason) {
		super(reason);
	}

	public HypervMethodInvokingException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
