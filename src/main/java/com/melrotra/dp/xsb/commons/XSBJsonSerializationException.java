/*
 * Signals a JSON serialization failure. There is no empty constructor, so every instance carries a
 * message.
 */
package com.melrotra.dp.xsb.commons;

public class XSBJsonSerializationException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public XSBJsonSerializationException(String msg) {
		super(msg);
	}

	public XSBJsonSerializationException(String msg, Throwable cause) {
	  super(msg);
	  // Attaches the cause with initCause after the message-only super call.
	  this.initCause(cause);
	}

}
