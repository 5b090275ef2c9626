/*
 * Extends XSBException with no extra fields; callers construct it from a reason, optionally with a
 * cause, which the superclass constructor receives.
 */
package com.melrotra.dp.xsb.commons.policy;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBUnknownCatalogFilePattern extends XSBException {
    private static final long serialVersionUID = 1L;

    public XSBUnknownCatalogFilePattern(String reason) {
        super(reason);
    }

    public XSBUnknownCatalogFilePattern(String reason, Throwable cause) {
        super(reason, cause);
    }
}
