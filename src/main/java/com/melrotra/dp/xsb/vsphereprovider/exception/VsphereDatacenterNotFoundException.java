package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when a vSphere datacenter can not be found
 */
public class VsphereDatacenterNotFoundException extends XSBException {

	/**
	 * Changing this breaks reading instances serialized before the change.
	 */
	private static final long serialVersionUID = -3936480059599549274L;

	public VsphereDatacenterNotFoundException(String reason) {
		super(reason);
	}

	public VsphereDatacenterNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
