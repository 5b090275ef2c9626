/*
 * XSBException subtype built bare, with a message, or with a message and cause; the message form
 * lets ExceptionTranslator recreate it.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class NoValidVersionCopyFound extends XSBException {
    private static final long serialVersionUID = 2776176562209136173L;

    public NoValidVersionCopyFound() {}

    public NoValidVersionCopyFound(String message) {
        super(message);
    }

    public NoValidVersionCopyFound(String message, Throwable cause) {
        super(message, cause);
    }
}
