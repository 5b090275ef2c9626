/*
 * Thin XSBException subtype: both constructors pass their arguments straight to the superclass and
 * add no state or behaviour.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class UnsupportedException extends XSBException {

    private static final long serialVersionUID = -2820319066383276147L;

    public UnsupportedException (String message) {
        super(message);
    }

    public UnsupportedException (String message, Throwable cause) {
        super(message, cause);
    }
}
