/*
 * XSBException subtype with optional reason and cause; ExceptionTranslator rebuilds it as its own
 * type through the reason constructor.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBUnsupportedAction
    extends XSBException {

    private static final long serialVersionUID = 1L;

    public XSBUnsupportedAction() {
        super();
    }

    public XSBUnsupportedAction(String reason) {
        super(reason);
    }

    public XSBUnsupportedAction(String reason, Throwable cause) {
        super(reason, cause);
    }

}
