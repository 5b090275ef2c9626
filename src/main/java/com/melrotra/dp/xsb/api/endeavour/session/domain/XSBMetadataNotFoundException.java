/*
 * An XSBException subtype with no fields of its own; the three constructors only hand an optional
 * message and cause to the parent.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBMetadataNotFoundException extends XSBException {
	private static final long serialVersionUID = -8191646535867071237L;

	public XSBMetadataNotFoundException() {}
	
	public XSBMetadataNotFoundException(String message) {
		super(message);
	}
	
	public XSBMetadataNotFoundException(String message, Throwable e) {
		super(message, e);
	}
}
