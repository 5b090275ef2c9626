/*
 * Signals that no SMTP record exists for a lookup. Each constructor passes its reason, and
 * optionally a cause, on to XSBException.
 */
package com.melrotra.dp.xsb.resourceprovider.misc;

import com.melrotra.dp.xsb.commons.XSBException;

public class SmtpDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 4359976588062718675L;

	public SmtpDoesNotExistException(String reason) {
		super(reason);
	}

	public SmtpDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
