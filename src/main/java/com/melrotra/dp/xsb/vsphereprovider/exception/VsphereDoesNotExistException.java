/*
 * Signals that a vSphere object does not exist; the reason and optional cause are passed unchanged
 * to XSBException.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * When a vSphere object does not exist
 */
public class VsphereDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 2807548132527896217L;

	public VsphereDoesNotExistException(String reason) {
		super(reason);
	}

	public VsphereDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
