/*
 * Distinct XSBException subtype that callers can catch on its own; it only forwards a message and
 * an optional cause.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class StorageQuotaExceeded extends XSBException {

    private static final long serialVersionUID = 6567267609914967113L;

    
    public StorageQuotaExceeded(String message) {
        super(message);
    }
    
    public StorageQuotaExceeded(String message, Throwable cause) {
        super(message, cause);
    }

}
