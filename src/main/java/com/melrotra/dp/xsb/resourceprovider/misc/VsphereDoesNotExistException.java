/*
 * Signals that no vSphere record exists for a requested id. Both constructors forward the reason,
 * and optionally the cause, to XSBException.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 2807548132527896217L;

	public VsphereDoesNotExistException(String reason) {
		super(reason);
	}

	public VsphereDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
