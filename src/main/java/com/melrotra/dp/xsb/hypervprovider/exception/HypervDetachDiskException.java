/*
 * Distinct XSBException subtype for a failed disk detach; it carries no extra state and passes
 * message and cause to XSBException.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervDetachDiskException extends XSBException {

	private static final long serialVersionUID = -6801398168230335669L;

	public HypervDetachDiskException() {
		super();
	}

	public HypervDetachDiskException(String reason) {
		super(reason);
	}

	public HypervDetachDiskException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
