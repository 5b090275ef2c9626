/*
 * Exception for an invalid min/max/default preference combination; its constructors just hand an
 * optional reason and cause to XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceInvalidMinMaxDefaultValueException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	/**
	 * Uses XSBException's no-argument constructor, so no message is set.
	 */
	public PreferenceInvalidMinMaxDefaultValueException() {
    }

	public PreferenceInvalidMinMaxDefaultValueException(String reason) {
        super(reason);
    }

    public PreferenceInvalidMinMaxDefaultValueException(
        	String reason,
            Throwable cause)
    {
        super(
            reason,
            cause);
    }
}
