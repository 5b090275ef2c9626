/*
 * Signals an invalid supported object type, passing a message and optionally the cause on to
 * XSBException.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * 
 * Thrown when a supported object type is invalid
 *
 */
public class XSBInvalidSupportedObjectTypeException extends XSBException {

	
	private static final long serialVersionUID = 1L;

	public XSBInvalidSupportedObjectTypeException(String msg)
	{
		super(msg);
	}

    public XSBInvalidSupportedObjectTypeException(String message, Throwable cause) {
        super(message, cause);
    }
	
	
}
