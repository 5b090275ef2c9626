package com.melrotra.dp.xsb.commons;

/**
 * Unchecked subtype of XSBException; its translation keys come from this class name.
 */
public class XSBFileAccessException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * default constructor
	 */
	public XSBFileAccessException() {
		// Without a message, getLocalizedMessage returns null.
		super();
	}

	/**
	 * Constructs an file access exception with the given
	 * <code>message</code>
	 * 
	 * @param message
	 *            Exception message.
	 */
	public XSBFileAccessException(String message) {
		
		super(message);
	}

	/**
	 * Constructs an file access exception with the given
	 * <code>message</code> and <code>throwable</code>.
	 * 
	 * @param message
	 *            The exception message.
	 * @param throwable
	 *            The root cause of this exception.
	 */
	public XSBFileAccessException(String message, Throwable throwable) {
		
		super(message, throwable);
	}
	
}
