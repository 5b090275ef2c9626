/*
 * Base type for rejected schedule definitions; both schedule exceptions in this package extend it,
 * and it is unchecked, since validators throw its subclasses without declaring them.
 */
package com.melrotra.dp.xsb.service.schedule.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class InvalidScheduleException extends XSBException {

    private static final long serialVersionUID = -3748546061095644796L;


    public InvalidScheduleException() {
        super();
    }

    public InvalidScheduleException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidScheduleException(String message) {
        super(message);
    }

}
