/*
 * Declares an exception type that adds no state; its three constructors pass nothing, a reason, or
 * a reason and cause straight to XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class AlertMissingNameOrTypeOrCategoryException extends XSBException {

	/**
	 * Fixed stamp for Java serialization, so serialized instances stay readable after compatible
	 * changes.
	 */
	private static final long serialVersionUID = 2211783739619139776L;

	public AlertMissingNameOrTypeOrCategoryException() {
		super();
	}

	public AlertMissingNameOrTypeOrCategoryException(final String reason) {
		super(reason);
	}

	public AlertMissingNameOrTypeOrCategoryException(final String reason, final Throwable cause) {
		super(reason, cause);
	}

}
