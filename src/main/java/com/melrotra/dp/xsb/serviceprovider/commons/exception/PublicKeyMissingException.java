package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * The Exception thrown when a Public key is not present
 * 
 */
public class PublicKeyMissingException extends XSBException {

    /**
     * Only the message is kept. Unlike ServerConnectException, no params are set.
     */
    public PublicKeyMissingException(String message) {
        super (message);
    }
}
