/*
 * Declares a subtype of XSBScheduleException whose three constructors pass nothing, a message, or
 * a message and cause straight to the parent.
 */
package com.melrotra.dp.xsb.scheduleprovider;

public class XSBScheduleNeverFireException extends XSBScheduleException {

	private static final long serialVersionUID = 1L;

	public XSBScheduleNeverFireException() {
        super();
    }

    public XSBScheduleNeverFireException(String message) {
        super( message);
    }

    /**
     * Keeps the underlying failure as the cause so callers can still reach it.
     */
    public XSBScheduleNeverFireException(String message, Throwable cause) {
        super( message, cause);
    }

}
