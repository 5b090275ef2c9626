package com.melrotra.dp.xsb.scheduleprovider;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * XSBScheduleException indicates schedule {Base Exception for all schedule failures}
 *
 */
public class XSBScheduleException extends XSBException {

	/**
	 * Each subclass declares its own value; changing this one affects only this class's serialized
	 * form.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * Default XSB Scheduling Exception  constructor
     */
    public XSBScheduleException() {
        super();
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     */
    public XSBScheduleException(final String message) {
        super( message);
    }

    /**
     * XSB Scheduling Exception  constructor
     *
     * @param message {@link String} message
     * @param cause {@link Throwable} cause
     */
    public XSBScheduleException(final String message, final Throwable cause) {
        // All schedule exceptions here extend this, so catching it covers every one of them.
        super( message, cause);
    }
}
