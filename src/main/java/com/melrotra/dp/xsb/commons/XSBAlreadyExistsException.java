/*
 * An XSBException for an item that already exists, constructible with a message, with a message
 * and a cause, or with nothing.
 */
package com.melrotra.dp.xsb.commons;

public class XSBAlreadyExistsException extends XSBException {
	
	private static final long serialVersionUID = 3236196963741695404L;

	public XSBAlreadyExistsException(String msg) {
		super(msg); 
	}
	
	public XSBAlreadyExistsException() {
	}
	
	public XSBAlreadyExistsException(String msg, Throwable cause) {
		super(msg, cause); 
	}
}
