package com.melrotra.dp.xsb.api.endeavour.license.exception;

/**
 * Signals that the specified license cannot be deleted/destroyed because it is
 * in use.
 * 
 */
public class LicenseCannotbeDeletedInUseException extends LicenseException {

	private static final long serialVersionUID = 8208483873756583190L;

	public LicenseCannotbeDeletedInUseException() {
		super();
	}

	public LicenseCannotbeDeletedInUseException(String reason) {
		super(reason);
	}

	/**
	 * The message comes from the cause, so a null cause throws NullPointerException.
	 */
	public LicenseCannotbeDeletedInUseException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public LicenseCannotbeDeletedInUseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
