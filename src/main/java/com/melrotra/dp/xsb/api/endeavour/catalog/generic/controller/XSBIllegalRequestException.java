/*
 * Exception type for illegal requests; the message and cause constructors pass their arguments
 * straight to the XSBException superclass, and the no-argument one passes nothing.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.generic.controller;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBIllegalRequestException extends XSBException {
	private static final long serialVersionUID = 1L;

	public XSBIllegalRequestException() {
	}

	public XSBIllegalRequestException(String message) {
		super(message);
	}

	public XSBIllegalRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
