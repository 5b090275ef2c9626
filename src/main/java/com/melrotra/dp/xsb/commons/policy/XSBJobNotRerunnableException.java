/*
 * XSBException subclass carrying only what its parent stores: a reason, plus a cause when the
 * two-argument constructor is used.
 */
package com.melrotra.dp.xsb.commons.policy;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBJobNotRerunnableException extends XSBException {
    private static final long serialVersionUID = 1L;

    public XSBJobNotRerunnableException(String reason) {
        super(reason);
    }

    public XSBJobNotRerunnableException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
