package com.melrotra.dp.xsb.scheduleprovider;

/**
 * XSBListScheduleException indicates listing schedule failure
 *
 */
public class XSBListScheduleException extends XSBScheduleException {

	/**
	 * Changing this value stops earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Default XSB Scheduling Exception  constructor
     */
    public XSBListScheduleException() {
        super();
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     */
    public XSBListScheduleException(final String message) {
        super( message);
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     * @param cause {@link Throwable} cause
     */
    public XSBListScheduleException(final String message, final Throwable cause) {
        // Keeps the cause so callers can see the underlying error.
        super( message, cause);
    }
}
