package com.melrotra.dp.xsb.api.endeavour.license.exception;

/**
 * Signals that the specified license doesn't exist in the system.
 * 
 */
public class LicenseDoesNotExistException extends LicenseException {

	private static final long serialVersionUID = -7091351999736395671L;

	public LicenseDoesNotExistException(String reason) {
		super(reason);
	}

	/**
	 * The message comes from the cause, so a null cause throws NullPointerException.
	 */
	public LicenseDoesNotExistException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public LicenseDoesNotExistException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
