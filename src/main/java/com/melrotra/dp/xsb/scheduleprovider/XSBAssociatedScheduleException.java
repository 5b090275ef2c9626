package com.melrotra.dp.xsb.scheduleprovider;

/**
 * XSBAssociatedScheduleException indicates a schedule association error
 *
 */
public class XSBAssociatedScheduleException extends XSBScheduleException {

	/**
	 * Left at 1; changing it breaks deserialization of instances serialized before the change.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Default XSB Scheduling Exception  constructor
     */
    public XSBAssociatedScheduleException() {
        super();
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     */
    public XSBAssociatedScheduleException(final String message) {
        super( message);
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     * @param cause {@link Throwable} cause
     */
    public XSBAssociatedScheduleException(final String message, final Throwable cause) {
        // Passes the cause up so the underlying failure stays in the stack trace.
        super( message, cause);
    }
}
