/*
 * Distinct XSBException subtype for a failed disk attach, letting callers catch it apart from
 * other errors; constructors only forward to the parent.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervAttachDiskException extends XSBException {

	private static final long serialVersionUID = -1928872886558423754L;

	public HypervAttachDiskException() {
		super();
	}

	public HypervAttachDiskException(String reason) {
		super(reason);
	}

	public HypervAttachDiskException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
