/*
 * Raised when a schedule type given as text matches no ScheduleType constant; the validator passes
 * the rejected text to it through setParams.
 */
package com.melrotra.dp.xsb.service.schedule.exception;

public class UnknownScheduleTypeException extends InvalidScheduleException {

    private static final long serialVersionUID = 6810991602448739221L;


    public UnknownScheduleTypeException() {
        super();
    }

    public UnknownScheduleTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnknownScheduleTypeException(String message) {
        super(message);
    }

}
