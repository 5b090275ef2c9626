/*
 * XSBException subclass with no behavior of its own; each constructor hands the reason, and
 * optionally the triggering cause, to the superclass constructor.
 */
package com.melrotra.dp.xsb.commons.policy;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBJobNotAllowToStartInPendingStateException extends XSBException {
    private static final long serialVersionUID = 1L;

    public XSBJobNotAllowToStartInPendingStateException(String reason) {
        super(reason);
    }

    public XSBJobNotAllowToStartInPendingStateException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
