/*
 * Distinct XSBException subtype raised when a disk cannot be found; each of its constructors just
 * forwards message and cause upward.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervDiskNotFoundException extends XSBException {

	private static final long serialVersionUID = -6446007306430620201L;

	public HypervDiskNotFoundException() {
		super();
	}

	public HypervDiskNotFoundException(String reason) {
		super(reason);
	}

	public HypervDiskNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
