/*
 * XSBException subtype with a reason and an optional cause; ExceptionTranslator can recreate it
 * through the String constructor with a looked-up message.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class ControllerParameterMalformatException
    extends XSBException {
    private static final long serialVersionUID = -1L;

    public ControllerParameterMalformatException(String reason) {
        super(reason);
    }

    public ControllerParameterMalformatException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
