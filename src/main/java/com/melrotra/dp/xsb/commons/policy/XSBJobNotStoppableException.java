/*
 * XSBException subtype with no logic of its own; it forwards a reason, and optionally a cause, to
 * the parent constructor.
 */
package com.melrotra.dp.xsb.commons.policy;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBJobNotStoppableException extends XSBException {
    private static final long serialVersionUID = 1L;

    public XSBJobNotStoppableException(String reason) {
        super(reason);
    }

    public XSBJobNotStoppableException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
