/*
 * Declares an XSBException subclass holding only a message, letting a failed CV lookup be thrown
 * and caught by type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class GlobalMirrorCVFindException extends XSBException {

    private static final long serialVersionUID = 1L;

    public GlobalMirrorCVFindException(String message) {
        super(message);
    }
}
