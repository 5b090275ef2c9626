/*
 * Distinct XSBException subtype for a failed VM migration, catchable on its own; its constructors
 * only forward message and cause upward.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervMigrateVmException extends XSBException {

	private static final long serialVersionUID = -7916693342242885806L;

	public HypervMigrateVmException() {
		super();
	}

	public HypervMigrateVmException(String reason) {
		super(reason);
	}

	public HypervMigrateVmException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
