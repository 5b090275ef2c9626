/*
 * Site exception subtype whose constructors only forward a message and cause to SiteException.
 */
package com.melrotra.dp.xsb.api.site.exception;

public class SiteExistsException extends SiteException {
	private static final long serialVersionUID = 6359113943115862910L;

	public SiteExistsException(String reason) {
		super(reason);
	}

	/**
	 * Takes its message from the cause, which therefore must not be null.
	 */
	public SiteExistsException( Throwable cause ) {
		super( cause.getMessage(), cause );
	}

	public SiteExistsException(String msg, Throwable cause) {
		super( msg, cause );
	}
}
