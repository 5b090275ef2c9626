/*
 * Signals an invalid property. It offers an empty constructor, a message-only constructor and a
 * message-with-cause constructor, all delegating to XSBException.
 */
package com.melrotra.dp.xsb.commons;

public class XSBInvalidPropertyException extends XSBException {
    
	private static final long serialVersionUID = 1L;

    public XSBInvalidPropertyException() {
        
    }

    public XSBInvalidPropertyException(String message) {
        super(message);
    }

    public XSBInvalidPropertyException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
