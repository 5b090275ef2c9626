/*
 * Declares a message-only XSBException subclass, so a missing partnership can be thrown and caught
 * separately from other XSBException errors.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class GlobalMirrorPartnershipNotExistsException extends XSBException {

    private static final long serialVersionUID = 1L;

    public GlobalMirrorPartnershipNotExistsException(String message) {
        super(message);
    }
}
