/*
 * Signals that a query returned no results. As a subtype of XSBException it is caught by any
 * handler of that base type, and it adds no fields.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * XSB throws this exception when query returns no results
 *
 */
public class XSBEmptyResultException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBEmptyResultException(){
		super();
	}
	
	public XSBEmptyResultException(String message) {
		super(message);
	}
	
	public XSBEmptyResultException(String message, Throwable e){
		super(message, e);
	}
}
