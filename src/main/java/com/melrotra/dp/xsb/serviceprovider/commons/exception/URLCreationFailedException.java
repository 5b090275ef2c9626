/*
 * Distinct XSBException subtype that carries a message, and optionally the underlying cause, up to
 * callers that catch it by type.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class URLCreationFailedException extends XSBException {

    private static final long serialVersionUID = -4250779429136147281L;
    
    public URLCreationFailedException(String message) {
        super(message);
    }

    public URLCreationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

}
