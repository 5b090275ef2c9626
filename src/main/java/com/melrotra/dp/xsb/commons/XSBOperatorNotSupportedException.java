package com.melrotra.dp.xsb.commons;

/**
 * To be thrown when any operator is not supported during searching. e.g., 'eq'
 * is not supported on multivalued fields
 */

public class XSBOperatorNotSupportedException extends XSBException {

    private static final long serialVersionUID = 1L;

    /**
     * Thrown during search for an operator a field cannot take; constructors only delegate to
     * XSBException.
     */
    public XSBOperatorNotSupportedException() {
    }

    public XSBOperatorNotSupportedException(String message) {
        super(message);
    }

    public XSBOperatorNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
