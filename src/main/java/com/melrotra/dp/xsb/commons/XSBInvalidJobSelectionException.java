package com.melrotra.dp.xsb.commons;

/**
 * There is no no-argument constructor; the message also becomes the initial localized message.
 */
public class XSBInvalidJobSelectionException extends XSBException 
{

	private static final long serialVersionUID = 1L;

    /**
     * Constructs an invalid job selection exception with the given
     * <code>message</code>
     *
     * @param msg
     *            Exception message.
     */
    public XSBInvalidJobSelectionException(String msg ) 
    {
        super( msg );
    }

    /**
     * Constructs an invalid job selection exception with the given
     * <code>message</code> and <code>cause</code>.
     *
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     */
    public XSBInvalidJobSelectionException( String message, Throwable cause ) 
    {
        super( message, cause );
    }

}
