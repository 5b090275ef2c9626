/*
 * Declares an XSBException subclass holding only a message, so a failed replication lookup can be
 * caught by type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class ReplicationFindException extends XSBException {

    private static final long serialVersionUID = 1L;

    public ReplicationFindException(String message) {
        super(message);
    }
}
