package com.melrotra.dp.xsb.commons;

/**
 * Has only a no-argument and a message constructor, so no cause can be attached here.
 */
public class XSBInvalidHostHeaderException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
     * default constructor
     */
    public XSBInvalidHostHeaderException() {
        super();
    }

    /**
     * Constructs an invalid HostHeader exception with the given
     * <code>message</code>
     *
     * @param message
     *            Exception message.
     */
    public XSBInvalidHostHeaderException( String message ) {
        super( message );
    }

}
