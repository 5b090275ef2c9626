/*
 * Stateless XSBException subtype whose type alone sets it apart; the constructors forward a reason
 * message and, in the two-argument form, a cause.
 */
package com.melrotra.dp.xsb.commons.policy;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBJobNotAllowToStartInSuspendedStateException extends XSBException {
    private static final long serialVersionUID = 1L;

    public XSBJobNotAllowToStartInSuspendedStateException(String reason) {
        super(reason);
    }

    public XSBJobNotAllowToStartInSuspendedStateException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
