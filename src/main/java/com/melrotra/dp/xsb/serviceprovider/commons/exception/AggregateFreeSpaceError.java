/*
 * Declares an XSBException subclass that holds only a message, so aggregate free-space failures
 * can be caught by type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class AggregateFreeSpaceError extends XSBException {

    private static final long serialVersionUID = 1L;

    public AggregateFreeSpaceError(String message) {
        super(message);
    }
}
