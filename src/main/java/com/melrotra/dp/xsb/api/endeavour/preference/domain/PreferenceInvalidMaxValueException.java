/*
 * Exception for an invalid maximum preference value, built from a reason, from a reason and cause,
 * or from a params array.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceInvalidMaxValueException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PreferenceInvalidMaxValueException() {
    }

	/**
	 * Passes no message to the superclass; the params are kept through the inherited setParams
	 * instead.
	 */
	public PreferenceInvalidMaxValueException(String[] params) {
		this.setParams(params);
	}

	public PreferenceInvalidMaxValueException(String reason) {
        super(reason);
    }

    public PreferenceInvalidMaxValueException(
        	String reason,
            Throwable cause)
    {
        super(
            reason,
            cause);
    }
}
