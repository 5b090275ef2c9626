/*
 * Distinct XSBException subtype for failing to find a VM from its id; it holds no fields and
 * forwards message and cause.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervFindVmFromIdException extends XSBException {

	private static final long serialVersionUID = -6061547870624584647L;

	public HypervFindVmFromIdException() {
		super();
	}

	public HypervFindVmFromIdException(String reason) {
		super(reason);
	}

	public HypervFindVmFromIdException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
