/*
 * Unlike MissingSessionIdException, it declares a String constructor, so ExceptionTranslator
 * rebuilds it as its own type rather than a plain XSBException.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBMissingSessionidException
    extends XSBException {

    private static final long serialVersionUID = 1L;

    public XSBMissingSessionidException() {

    }

    public XSBMissingSessionidException(String reason) {
        super(reason);
    }

    public XSBMissingSessionidException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
