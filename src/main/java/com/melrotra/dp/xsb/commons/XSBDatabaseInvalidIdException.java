package com.melrotra.dp.xsb.commons;

/**
 * Unchecked subtype of XSBException; its fully qualified class name is its default message
 * translation key.
 */
public class XSBDatabaseInvalidIdException extends XSBException {

	private static final long serialVersionUID = 1L;

	/**
	 * default constructor
	 */
	public XSBDatabaseInvalidIdException() {
		// Leaves the localized message null.
		super();
	}

	/**
	 * Constructs a database invalid id exception with the given
	 * <code>message</code>
	 * 
	 * @param message
	 *            Exception message.
	 */
	public XSBDatabaseInvalidIdException(String message) {
		super(message);
	}

	/**
	 * Constructs a database invalid id exception with the given
	 * <code>message</code> and <code>throwable</code>.
	 * 
	 * @param message
	 *            The exception message.
	 * @param throwable
	 *            The root cause of this exception.
	 */
	public XSBDatabaseInvalidIdException(String message, Throwable throwable) {
		super(message, throwable);
	}

}
