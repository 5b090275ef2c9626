package com.melrotra.dp.xsb.commons;

/**
 * Unchecked subtype of XSBException; its default translation key is its own fully qualified class
 * name.
 */
public class XSBExecutorAccessException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * default constructor
	 */
	public XSBExecutorAccessException() {
		// No message is given, so the localized message stays null.
		super();
	}

	/**
	 * Constructs an executor access exception with the given
	 * <code>message</code>
	 * 
	 * @param message
	 *            Exception message.
	 */
	public XSBExecutorAccessException(String message) {
		
		super(message);
	}

	/**
	 * Constructs an executor access exception with the given
	 * <code>message</code> and <code>throwable</code>.
	 * 
	 * @param message
	 *            The exception message.
	 * @param throwable
	 *            The root cause of this exception.
	 */
	public XSBExecutorAccessException(String message, Throwable throwable) {
		
		super(message, throwable);
	}

}
