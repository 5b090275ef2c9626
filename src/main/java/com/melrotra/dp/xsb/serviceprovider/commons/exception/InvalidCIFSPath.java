package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * A CIFS path that does not exist.
 */
public class InvalidCIFSPath extends XSBException {

    private static final long serialVersionUID = 1L;

    public InvalidCIFSPath(String message) {
        super(message);
    }
}
