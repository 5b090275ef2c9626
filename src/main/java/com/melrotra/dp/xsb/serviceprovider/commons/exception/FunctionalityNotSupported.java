/*
 * Declares a message-only XSBException subclass, so an unsupported function can be reported and
 * caught as its own type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class FunctionalityNotSupported extends XSBException {

    private static final long serialVersionUID = 1L;

    public FunctionalityNotSupported(String message) {
        super(message);
    }
}
