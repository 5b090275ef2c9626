/*
 * Abstract base of the license exceptions; it adds no state to XSBException, and each constructor
 * forwards to the matching super constructor.
 */
package com.melrotra.dp.xsb.service.license.client;

import com.melrotra.dp.xsb.commons.XSBException;

public abstract class LicenseException extends XSBException {

    private static final long serialVersionUID = 1L;

    public LicenseException() {
        super();
    }

    public LicenseException(String string) {
        super(string);
    }

    /**
     * Takes its message from the cause, so the cause must not be null.
     */
    public LicenseException(Throwable cause){
        super(cause.getMessage(), cause);
    }

    public LicenseException(String msg, Throwable cause){
        super(msg, cause);
    }

}
