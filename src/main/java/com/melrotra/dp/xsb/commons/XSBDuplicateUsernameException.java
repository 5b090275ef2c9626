package com.melrotra.dp.xsb.commons;

/**
 * Unchecked subtype of XSBException; the translation keys come from this class name, so it needs
 * no overrides of its own.
 */
public class XSBDuplicateUsernameException extends XSBException
{

	private static final long serialVersionUID = 1L;

	/**
	     * default constructor
	     */
	    public XSBDuplicateUsernameException() {
	        // No message is set, so getLocalizedMessage returns null unless set later.
	        super();
	    }

	    /**
	     * Constructs a duplicate username exception with the given <code>message</code>
	     * 
	     * @param message
	     *            Exception message.
	     */
	    public XSBDuplicateUsernameException( String message ) {
	        super( message );
	    }

	    /**
	     * Constructs a duplicate username exception with the given <code>message</code> and <code>cause</code>.
	     * 
	     * @param message
	     *            The exception message.
	     * @param cause
	     *            The cause of the exception.
	     */
	    public XSBDuplicateUsernameException( String message, Throwable cause ) {
	        super( message, cause );
	    }

	}
