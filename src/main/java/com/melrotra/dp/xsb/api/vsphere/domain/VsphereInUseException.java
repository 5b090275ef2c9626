/*
 * Passes its reason, and optionally a cause, unchanged to XSBException, so callers can catch this
 * case apart from other XSBException errors.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Signals that the vSphere is in use.
 */
public class VsphereInUseException extends XSBException {
	private static final long serialVersionUID = 618853559460003106L;

	public VsphereInUseException(String reason) {
		super(reason);
	}

	public VsphereInUseException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
