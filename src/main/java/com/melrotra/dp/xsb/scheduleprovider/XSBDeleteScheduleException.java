package com.melrotra.dp.xsb.scheduleprovider;

/**
 * XSBDeleteScheduleException indicates the Delete schedule failure
 *
 */
public class XSBDeleteScheduleException extends XSBScheduleException {

	/**
	 * A fixed value keeps the serialized form compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Default XSB Scheduling Exception  constructor
     */
    public XSBDeleteScheduleException() {
        super();
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     */
    public XSBDeleteScheduleException(final String message) {
        super( message);
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     * @param cause {@link Throwable} cause
     */
    public XSBDeleteScheduleException(final String message, final Throwable cause) {
        // Chains the cause through to the base type rather than dropping it.
        super( message, cause);
    }
}
