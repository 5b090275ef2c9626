/*
 * XSBException subtype carrying a reason and an optional cause; its String constructor lets
 * ExceptionTranslator rebuild it as the same type.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class ControllerInvalidEditorTypeException
    extends XSBException {
    private static final long serialVersionUID = -1L;

    public ControllerInvalidEditorTypeException(String reason) {
        super(reason);
    }

    public ControllerInvalidEditorTypeException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
