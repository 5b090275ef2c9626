/*
 * Declares an XSBException subclass holding only a message, for rejecting a job start and letting
 * callers catch that by type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class InvalidAttemptToStarttheJob extends XSBException {

    private static final long serialVersionUID = 1L;

    public InvalidAttemptToStarttheJob(String message) {
        super(message);
    }
}
