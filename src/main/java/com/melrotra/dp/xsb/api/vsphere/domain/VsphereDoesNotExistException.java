/*
 * Subtype of XSBException that passes its reason, and optionally a cause, unchanged to the parent
 * constructor.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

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
