/*
 * Exception for a preference record that already exists; it holds no data of its own and forwards
 * reason and cause to XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceRecordAlreadyExistException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PreferenceRecordAlreadyExistException() {
    }

	public PreferenceRecordAlreadyExistException(String reason) {
        super(reason);
    }

    public PreferenceRecordAlreadyExistException(
        	String reason,
            Throwable cause)
    {
        super(
            reason,
            cause);
    }
}
