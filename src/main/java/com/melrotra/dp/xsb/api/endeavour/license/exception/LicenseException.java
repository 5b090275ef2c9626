/*
 * Abstract base for the license API's exceptions. It adds nothing of its own and passes the
 * message and cause on to XSBException, so subclasses inherit its params and handling.
 */
package com.melrotra.dp.xsb.api.endeavour.license.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Signals a general license exception.
 * 
 */
public abstract class LicenseException extends XSBException {

	private static final long serialVersionUID = 1L;

	public LicenseException() {
		super();
	}

	public LicenseException(String reason) {
		super(reason);
	}

	/**
	 * The message is taken from the cause, so a null cause throws NullPointerException here.
	 */
	public LicenseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public LicenseException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
