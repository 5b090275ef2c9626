/*
 * An XSBException subtype carrying a reason message and, optionally, the throwable that caused it.
 */
package com.melrotra.dp.xsb.api.commons.job;

import com.melrotra.dp.xsb.commons.XSBException;

public class AddToCatJobException extends XSBException {

	/**
	 * Changing this value breaks deserialization of previously serialized instances.
	 */
	private static final long serialVersionUID = 5695042156847395962L;

	public AddToCatJobException(String reason) {
		super(reason);
	}

	public AddToCatJobException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
