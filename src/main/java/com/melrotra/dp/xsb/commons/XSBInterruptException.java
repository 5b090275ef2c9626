package com.melrotra.dp.xsb.commons;

/**
 * Unchecked subtype of XSBException. Constructing it does not touch the current thread's interrupt
 * status.
 */
public class XSBInterruptException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
     * default constructor
     */
    public XSBInterruptException() {
        // Without a message, the localized message stays null.
        super();
    }

    /**
     * Constructs an interrupted exception with the given
     * <code>message</code>
     *
     * @param message
     *            Exception message.
     */
    public XSBInterruptException( String message ) {
        super( message );
    }

    /**
     * Constructs an interrupted exception with the given
     * <code>message</code> and <code>cause</code>.
     *
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     */
    public XSBInterruptException( String message, Throwable cause ) {
        super( message, cause );
    }

}
