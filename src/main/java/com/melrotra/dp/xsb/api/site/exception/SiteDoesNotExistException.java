/*
 * Site exception subtype; the constructors only pass a message and cause up to SiteException.
 */
package com.melrotra.dp.xsb.api.site.exception;

public class SiteDoesNotExistException extends SiteException {
	private static final long serialVersionUID = -7091351999736395671L;

	public SiteDoesNotExistException(String reason) {
		super(reason);
	}

	/**
	 * Copies cause.getMessage() as this exception's message, and keeps the cause for chaining.
	 */
	public SiteDoesNotExistException( Throwable cause ) {
		super( cause.getMessage(), cause );
	}

	public SiteDoesNotExistException(String msg, Throwable cause) {
		super( msg, cause );
	}
}
