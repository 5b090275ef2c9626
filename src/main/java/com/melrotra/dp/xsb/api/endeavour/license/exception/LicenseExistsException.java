package com.melrotra.dp.xsb.api.endeavour.license.exception;

/**
 * Signals that the specified license already exists in the system.
 * 
 */
public class LicenseExistsException extends LicenseException {

	private static final long serialVersionUID = 6359113943115862910L;

	public LicenseExistsException(String reason) {
		super(reason);
	}

	/**
	 * The message comes from the cause, so a null cause throws NullPointerException.
	 */
	public LicenseExistsException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public LicenseExistsException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
