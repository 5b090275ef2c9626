package com.melrotra.dp.xsb.scheduleprovider;

/**
 * XSBCreateScheduleException indicates create schedule failure
 *
 */
public class XSBCreateScheduleException extends XSBScheduleException {

	/**
	 * Must stay fixed; a new value makes older serialized instances fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Default XSB Scheduling Exception constructor
     */
    public XSBCreateScheduleException() {
        super();
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     */
    public XSBCreateScheduleException(final String message) {
        super( message);
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     * @param cause {@link Throwable} cause
     */
    public XSBCreateScheduleException(final String message, final Throwable cause) {
        // The cause is kept for chaining, so the root failure is still reported.
        super( message, cause);
    }
}
