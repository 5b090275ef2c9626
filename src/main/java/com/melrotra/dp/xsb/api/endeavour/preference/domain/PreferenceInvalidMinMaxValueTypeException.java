/*
 * Exception for a min or max preference value of the wrong type; it adds no state and passes an
 * optional reason and cause up to XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceInvalidMinMaxValueTypeException extends XSBException {

	/**
	 * Same id as the other preference exceptions here; each class is still serialized under its
	 * own class name.
	 */
	private static final long serialVersionUID = 2211783739619139776L;

	public PreferenceInvalidMinMaxValueTypeException() {
    }

	public PreferenceInvalidMinMaxValueTypeException(String reason) {
        super(reason);
    }

    public PreferenceInvalidMinMaxValueTypeException(
        	String reason,
            Throwable cause)
    {
        super(
            reason,
            cause);
    }
}
