/*
 * Wraps license server failures in the XSBException hierarchy, carrying a message and, optionally,
 * the original cause.
 */
package com.melrotra.dp.xsb.util.license.server;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBLicenseServerException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBLicenseServerException() {
		super();
	}

	public XSBLicenseServerException(String message) {
		super(message);
	}

	public XSBLicenseServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
