/*
 * Exception for a preference value whose type is invalid; its constructors hand the optional
 * reason and cause to XSBException unchanged.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceInvalidValueTypeException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PreferenceInvalidValueTypeException() {
    }

	public PreferenceInvalidValueTypeException(String reason) {
        super(reason);
    }

    public PreferenceInvalidValueTypeException(
        	String reason,
            Throwable cause)
    {
        super(
            reason,
            cause);
    }
}
