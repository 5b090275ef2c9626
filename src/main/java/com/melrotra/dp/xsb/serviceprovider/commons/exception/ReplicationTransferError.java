/*
 * Declares a message-only XSBException subclass, so a failed replication transfer can be thrown
 * and caught on its own.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class ReplicationTransferError extends XSBException {

    private static final long serialVersionUID = 1L;

    public ReplicationTransferError(String message) {
        super(message);
    }
}
