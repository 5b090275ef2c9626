/*
 * Exception for an invalid preference type, adding no fields beyond the serialization id and
 * leaving message and cause to XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceInvalidTypeException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PreferenceInvalidTypeException() {
    }

	public PreferenceInvalidTypeException(String reason) {
        super(reason);
    }

    public PreferenceInvalidTypeException(
        	String reason,
            Throwable cause)
    {
        super(
            reason,
            cause);
    }
}
