package com.melrotra.dp.xsb.commons;

/**
 * Unchecked subtype of XSBException; its translation keys are derived from this class name.
 */
public class XSBInvalidFilterException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
     * default constructor
     */
    public XSBInvalidFilterException() {
        // No message is set, so getLocalizedMessage returns null until set.
        super();
    }

    /**
     * Constructs an invalid filter exception with the given
     * <code>message</code>
     *
     * @param msg
     *            Exception message.
     */
    public XSBInvalidFilterException( String msg ) {
        super( msg );
    }

    /**
     * Constructs an invalid filter exception with the given
     * <code>message</code> and <code>cause</code>.
     *
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     */
    public XSBInvalidFilterException( String message, Throwable cause ) {
        super( message, cause );
    }

}
