package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * A file scan proxy that did not answer in time.
 */
public class ProxyCommunicationTimeoutException extends XSBException {

    private static final long serialVersionUID = 1L;

    public ProxyCommunicationTimeoutException(String message) {
        super(message);
    }
}
