/*
 * Counterpart of the maximum-value exception for an invalid minimum, again accepting a reason, a
 * reason and cause, or a params array.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceInvalidMinValueException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PreferenceInvalidMinValueException() {
    }

	/**
	 * Params go to the inherited setParams; the message stays unset.
	 */
	public PreferenceInvalidMinValueException(String[] params) {
		this.setParams(params);
	}

	public PreferenceInvalidMinValueException(String reason) {
        super(reason);
    }

    public PreferenceInvalidMinValueException(
        	String reason,
            Throwable cause)
    {
        super(
            reason,
            cause);
    }
}
