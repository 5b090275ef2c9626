/*
 * Declares a message-only XSBException subclass that callers throw where a function has no
 * implementation, and can catch by type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class FunctionalityNotImplemented extends XSBException {

    private static final long serialVersionUID = 1L;

    public FunctionalityNotImplemented(String message) {
        super(message);
    }
}
