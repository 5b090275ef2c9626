package com.melrotra.dp.xsb.commons;

/**
 * There is no no-argument constructor, so every instance is built with a message, which may still
 * be null.
 */
public class XSBInvalidJobParameterException extends XSBException {

	private static final long serialVersionUID = 1L;

    /**
     * Constructs an invalid job parameter exception with the given
     * <code>message</code>
     *
     * @param msg
     *            Exception message.
     */
    public XSBInvalidJobParameterException(String msg ) {
        super( msg );
    }

    /**
     * Constructs an invalid job parameter exception with the given
     * <code>message</code> and <code>cause</code>.
     *
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     */
    public XSBInvalidJobParameterException( String message, Throwable cause ) {
        super( message, cause );
    }

}
