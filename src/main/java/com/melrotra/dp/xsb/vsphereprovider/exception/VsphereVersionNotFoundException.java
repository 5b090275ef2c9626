package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when a Vsphere API version is not found from the vsphere client version request 
 */
public class VsphereVersionNotFoundException extends XSBException {

	/**
	 * Changing this breaks reading instances serialized before the change.
	 */
	private static final long serialVersionUID = -4991844025102535027L;

	public VsphereVersionNotFoundException(String message) {
		super(message);
	}
	
	public VsphereVersionNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
