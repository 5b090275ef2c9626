/*
 * Exception for an invalid preference name; it carries only the optional reason and cause given to
 * XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceInvalidNameException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	/**
	 * Builds the exception with no message.
	 */
	public PreferenceInvalidNameException() {
    }

	public PreferenceInvalidNameException(String reason) {
        super(reason);
    }

    public PreferenceInvalidNameException(
        	String reason,
            Throwable cause)
    {
        super(
            reason,
            cause);
    }
}
