/*
 * Declares an XSBException subclass carrying just a message, letting callers catch this LUN
 * replication creation failure by its type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class EMCLunReplicationCreationException extends XSBException {

    private static final long serialVersionUID = 1L;

    public EMCLunReplicationCreationException(String message) {
        super(message);
    }
}
