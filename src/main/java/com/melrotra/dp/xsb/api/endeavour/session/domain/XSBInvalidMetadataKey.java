/*
 * An XSBException subtype with no fields of its own; its constructors pass an optional message and
 * cause straight to the parent.
 */
package com.melrotra.dp.xsb.api.endeavour.session.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBInvalidMetadataKey extends XSBException {
	private static final long serialVersionUID = -823727347581642898L;
	
	public XSBInvalidMetadataKey() {}
	
	public XSBInvalidMetadataKey(String message) {
		super(message);
	}
	
	public XSBInvalidMetadataKey(String message, Throwable e) {
		super(message, e);
	}
	
}
