/*
 * Checked exception type for preference input that is in an invalid format, carrying an optional
 * reason message and cause to the XSBException base.
 */
package com.melrotra.dp.xsb.api.endeavour.preference.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class PreferenceInvalidFormatException extends XSBException {

	private static final long serialVersionUID = 2211783739619139776L;

	public PreferenceInvalidFormatException() {

	}

	public PreferenceInvalidFormatException(final String reason) {
		super(reason);
	}

	public PreferenceInvalidFormatException(final String reason, final Throwable cause) {
		super(reason, cause);
	}

}
