package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * No CIFS share to scan a volume through.
 */
public class NoCIFSShareFoundException extends XSBException {

    private static final long serialVersionUID = 1L;

    public NoCIFSShareFoundException(String message) {
        super(message);
    }
}
