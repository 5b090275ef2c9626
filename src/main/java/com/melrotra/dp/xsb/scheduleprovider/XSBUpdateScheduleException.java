package com.melrotra.dp.xsb.scheduleprovider;

/**
 * XSBUpdateScheduleException indicates the Update schedule failure
 *
 */
public class XSBUpdateScheduleException extends XSBScheduleException {

	/**
	 * Fixed at 1; a different value rejects instances serialized with this one.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Default XSB Scheduling Exception  constructor
     */
    public XSBUpdateScheduleException() {
        super();
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     */
    public XSBUpdateScheduleException(final String message) {
        super( message);
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     * @param cause {@link Throwable} cause
     */
    public XSBUpdateScheduleException(final String message, final Throwable cause) {
        // The cause travels up the constructor chain unchanged, keeping the original error
        // visible.
        super( message, cause);
    }
}
