package com.melrotra.dp.xsb.commons.translation.impl.source;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception to indicate that the current user's locale could not be found.
 *
 */
public class CurrentUserLocaleNotFoundException extends XSBException {
	/**
	 * Fixed so the serialized form stays compatible while the class keeps its shape.
	 */
	private static final long serialVersionUID = 7155765552850109824L;

	public CurrentUserLocaleNotFoundException() {
		super();
	}

	public CurrentUserLocaleNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public CurrentUserLocaleNotFoundException(String message) {
		super(message);
	}
}
