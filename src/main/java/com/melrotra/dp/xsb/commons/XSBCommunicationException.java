/*
 * An XSBException for communication failures; each constructor only forwards its arguments to the
 * matching XSBException constructor and adds no state of its own.
 */
package com.melrotra.dp.xsb.commons;

public class XSBCommunicationException extends XSBException {

    private static final long serialVersionUID = 1L;

    public XSBCommunicationException() {
        super();
    }
    
    public XSBCommunicationException(String message) {
        super(message);
    }
    
    public XSBCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
