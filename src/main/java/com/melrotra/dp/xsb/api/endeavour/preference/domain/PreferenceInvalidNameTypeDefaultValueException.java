/*
 * Exception for an invalid combination of preference name, type and default value; each
 * constructor forwards its reason and cause, if any, to XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceInvalidNameTypeDefaultValueException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PreferenceInvalidNameTypeDefaultValueException() {
    }

	public PreferenceInvalidNameTypeDefaultValueException(String reason) {
        super(reason);
    }

    public PreferenceInvalidNameTypeDefaultValueException(
        	String reason,
            Throwable cause)
    {
        super(
            reason,
            cause);
    }
}
