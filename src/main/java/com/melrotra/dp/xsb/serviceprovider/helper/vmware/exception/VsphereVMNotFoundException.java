/*
 * Exception type that lets callers catch this failure apart from the others. Both constructors
 * forward the reason and any cause unchanged to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVMNotFoundException extends XSBException {
	private static final long serialVersionUID = -1031577150561012637L;

	public VsphereVMNotFoundException(String reason) {
		super(reason);
	}

	public VsphereVMNotFoundException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
