/*
 * Distinct XSBException subtype that carries a reason message and, through the second constructor,
 * an underlying cause passed straight to the superclass.
 */
package com.melrotra.dp.xsb.commons.policy;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBCatalogedByAnotherJobException extends XSBException {
    private static final long serialVersionUID = 1L;

    public XSBCatalogedByAnotherJobException(String reason) {
        super(reason);
    }

    public XSBCatalogedByAnotherJobException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
