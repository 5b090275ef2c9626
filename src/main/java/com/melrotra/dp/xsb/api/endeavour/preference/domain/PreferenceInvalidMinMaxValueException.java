/*
 * Checked exception type for preference input whose minimum or maximum value is invalid, passing
 * an optional reason message and cause through to XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceInvalidMinMaxValueException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PreferenceInvalidMinMaxValueException() {

	}

	public PreferenceInvalidMinMaxValueException(final String reason) {
		super(reason);
	}

	public PreferenceInvalidMinMaxValueException(final String reason, final Throwable cause) {
		super(reason, cause);
	}

}
