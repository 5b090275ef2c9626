/*
 * Signals an unknown-host failure as an XSBException, with just a message or a message plus the
 * underlying cause.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBUnknownHostException extends XSBException {

    private static final long serialVersionUID = 1L;

    public XSBUnknownHostException (String message) {
        super(message);
    }

    public XSBUnknownHostException (String message, Throwable cause) {
        super(message, cause);
    }
}
