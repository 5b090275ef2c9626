/*
 * Subtype of XSBException that forwards a reason and an optional cause unchanged, so this case can
 * be caught separately.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereLoginException extends XSBException {
	private static final long serialVersionUID = -5957354070382403435L;

	public VsphereLoginException(String reason) {
		super(reason);
	}

	public VsphereLoginException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
