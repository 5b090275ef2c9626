package com.melrotra.dp.xsb.commons;

/**
 * Unchecked, because XSBException extends RuntimeException, so callers need not declare it. It
 * adds no state beyond the base class.
 */
public class XSBCommunicationTimeOutException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * default constructor
	 */
	public XSBCommunicationTimeOutException() {
		// With no message, getLocalizedMessage returns null until setLocalizedMessage is called.
		super();
	}
	
    /**
     * Constructs a communication time out exception with the given <code>message</code>
     *
     * @param message
     *            Exception message.
     */
    public XSBCommunicationTimeOutException( String message ) {
        super( message );
    }

    /**
     * Constructs a communication time out exception with the given <code>message</code> and <code>cause</code>.
     *
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     */
    public XSBCommunicationTimeOutException( String message, Throwable cause ) {
        super( message, cause );
    }

}
