/*
 * Exception for a preference record that cannot be found, storing nothing beyond the reason and
 * cause it forwards to XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceRecordDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PreferenceRecordDoesNotExistException() {
    }

	public PreferenceRecordDoesNotExistException(String reason) {
        super(reason);
    }

    public PreferenceRecordDoesNotExistException(
        	String reason,
            Throwable cause)
    {
        super(
            reason,
            cause);
    }
}
