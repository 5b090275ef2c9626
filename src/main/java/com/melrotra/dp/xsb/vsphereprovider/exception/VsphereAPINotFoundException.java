package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when a vSphere API is not found 
 */
public class VsphereAPINotFoundException extends XSBException {

	private static final long serialVersionUID = 1630851522082760893L;

	public VsphereAPINotFoundException() {
		// The message is only this class's full name and says nothing about which API.
		super(VsphereAPINotFoundException.class.getName());
	}

}
