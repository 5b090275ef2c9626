/*
 * XSBException subtype whose constructors only delegate a reason and an optional cause; unlike the
 * sibling exceptions here, it declares a serialVersionUID other than 1L.
 */
package com.melrotra.dp.xsb.commons.policy;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBJobNotAllowToDeleteInRunningJobExeception extends XSBException {
    private static final long serialVersionUID = 1580613413337393967L;

    public XSBJobNotAllowToDeleteInRunningJobExeception(String reason) {
        super(reason);
    }

    public XSBJobNotAllowToDeleteInRunningJobExeception(String reason, Throwable cause) {
        super(reason, cause);
    }
}
