/*
 * Distinct XSBException subtype for a failed disk image deletion; its constructors only pass
 * message and cause on to the parent class.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervDeleteDiskImageException extends XSBException {

	private static final long serialVersionUID = 8321227624525923937L;

	public HypervDeleteDiskImageException() {
		super();
	}

	public HypervDeleteDiskImageException(String reason) {
		super(reason);
	}

	public HypervDeleteDiskImageException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
