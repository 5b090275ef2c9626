/*
 * Declares a message-only XSBException subclass, so missing schedule information can be reported
 * and caught by its own type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class ScheduleInfoNotAvailable extends XSBException {

    private static final long serialVersionUID = 1L;

    public ScheduleInfoNotAvailable(String message) {
        super(message);
    }
}
