package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * When vm can not be registered to a host
 */
public class VsphereRegisterVmException extends XSBException {

	

	/**
	 * Changing this breaks reading instances serialized before the change.
	 */
	private static final long serialVersionUID = -5402740973245389455L;

	public VsphereRegisterVmException(String reason) {
		super(reason);
	}

	public VsphereRegisterVmException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
