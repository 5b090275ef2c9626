/*
 * Distinct XSBException subtype for a missing computer-system product record; its three
 * constructors add no fields and only forward message and cause upward.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervComputerSystemProductNotFoundException extends XSBException {

	private static final long serialVersionUID = -8110694145304519021L;

	public HypervComputerSystemProductNotFoundException() {
		super();
	}

	public HypervComputerSystemProductNotFoundException(String reason) {
		super(reason);
	}

	public HypervComputerSystemProductNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
