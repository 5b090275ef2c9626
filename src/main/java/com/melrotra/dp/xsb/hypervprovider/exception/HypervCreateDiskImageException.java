/*
 * Distinct XSBException subtype for a failed disk image creation; its constructors add nothing of
 * their own and forward message and cause.
 */
package com.melrotra.dp.xsb.hypervprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class HypervCreateDiskImageException extends XSBException {

	private static final long serialVersionUID = 5565607898581382055L;

	public HypervCreateDiskImageException() {
		super();
	}

	public HypervCreateDiskImageException(String reason) {
		super(reason);
	}

	public HypervCreateDiskImageException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
