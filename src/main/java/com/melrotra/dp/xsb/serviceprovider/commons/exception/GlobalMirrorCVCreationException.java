/*
 * Declares an XSBException subclass holding only a message, so a CV creation failure can be caught
 * apart from others.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class GlobalMirrorCVCreationException extends XSBException {

    private static final long serialVersionUID = 1L;

    public GlobalMirrorCVCreationException(String message) {
        super(message);
    }
}
