/*
 * Fieldless XSBException subtype, built bare or from a reason with an optional cause;
 * ExceptionTranslator keeps its type through the reason constructor.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBResourceNotFound
    extends XSBException {

    private static final long serialVersionUID = 1L;

    public XSBResourceNotFound() {
        super();
    }

    public XSBResourceNotFound(String reason) {
        super(reason);
    }

    public XSBResourceNotFound(String reason, Throwable cause) {
        super(reason, cause);
    }

}
