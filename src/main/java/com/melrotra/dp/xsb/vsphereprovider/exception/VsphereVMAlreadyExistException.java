/*
 * Exception for a VM that already exists; it forwards a reason and an optional cause to
 * XSBException and adds no fields.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVMAlreadyExistException extends XSBException {

	

	private static final long serialVersionUID = -5402740973245389455L;

	public VsphereVMAlreadyExistException(String reason) {
		super(reason);
	}

	public VsphereVMAlreadyExistException(String reason,
			Throwable cause) {
		super(reason, cause);
	}

}
