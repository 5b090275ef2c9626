/*
 * XSBException subtype with no fields of its own; the two-argument constructor keeps the
 * originating exception as the cause.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VCenterURLNotFoundException extends XSBException {

    private static final long serialVersionUID = -5533260322342800074L;

    public VCenterURLNotFoundException(String message) {
        super(message);
    }

    public VCenterURLNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

}
