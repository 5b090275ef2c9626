/*
 * Site exception subtype; each constructor forwards its message and optional cause to
 * SiteException.
 */
package com.melrotra.dp.xsb.api.site.exception;

public class SiteInvalidInputException extends SiteException {
	private static final long serialVersionUID = -8355068183618721811L;

	public SiteInvalidInputException(String reason) {
		super(reason);
	}

	/**
	 * Builds the message from cause.getMessage(), so a null cause cannot be passed.
	 */
	public SiteInvalidInputException( Throwable cause ) {
		super( cause.getMessage(), cause );
	}

	public SiteInvalidInputException(String msg, Throwable cause) {
		super( msg, cause );
	}
}
