/*
 * Defines an XSBException subtype whose constructors forward a message, and optionally a cause, to
 * the superclass.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VadpProxyUnavailableException extends XSBException {

    private static final long serialVersionUID = 599193837227082704L;

    /**
     * With no argument, the fully qualified class name is passed as the message.
     */
    public VadpProxyUnavailableException() {
        super(VadpProxyUnavailableException.class.getName());
    }

    public VadpProxyUnavailableException(String reason) {
        super(reason);
    }

    public VadpProxyUnavailableException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
