/*
 * Exception type that callers can catch apart from the others here. Its constructors pass the
 * reason, and any cause, unchanged to XSBException.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereGenericException extends XSBException {
	private static final long serialVersionUID = -2357774144252281866L;

	public VsphereGenericException(String reason) {
		super(reason);
	}

	public VsphereGenericException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
