package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * A CIFS path that the file scan could not read.
 */
public class CIFSPathNotAccessible extends XSBException {

    private static final long serialVersionUID = 1L;

    public CIFSPathNotAccessible(String message) {
        super(message);
    }
}
