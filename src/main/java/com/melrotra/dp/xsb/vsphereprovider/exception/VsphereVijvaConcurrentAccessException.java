/*
 * Defines an XSBException subtype with no default message: both constructors need a reason, and
 * the second also forwards a cause to the superclass.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating a concurrent access fault
 */
public class VsphereVijvaConcurrentAccessException extends XSBException {

    private static final long serialVersionUID = 7174348793635762874L;

    public VsphereVijvaConcurrentAccessException(String reason) {
        super(reason);
    }

    public VsphereVijvaConcurrentAccessException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
