/*
 * Signals that a site cannot be deleted while it is in use, with four constructors that pass the
 * message and cause straight to SiteException.
 */
package com.melrotra.dp.xsb.api.site.exception;

public class SiteCannotBeDeletedInUseException extends SiteException {

	private static final long serialVersionUID = 8208483873756583190L;

	public SiteCannotBeDeletedInUseException(){
		super();
	}

	public SiteCannotBeDeletedInUseException(String reason){
		super(reason);
	}

	public SiteCannotBeDeletedInUseException(Throwable cause){
		// This form reuses the cause's own message as the message of this exception.
		super(cause.getMessage(), cause);
	}

	public SiteCannotBeDeletedInUseException(String msg, Throwable cause){
		super(msg, cause);
	}

}
