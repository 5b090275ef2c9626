/*
 * Signals a parsing failure as an XSBException subtype; the processors in this package wrap
 * IOException from reading input in it, keeping the cause.
 */
package com.melrotra.dp.xsb.commons.parser.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBParserException extends XSBException {

    private static final long serialVersionUID = -1233796907561295763L;

    public XSBParserException() {
    }

    public XSBParserException(String message) {
        super(message);
    }

    public XSBParserException(String message, Throwable e) {
        super(message, e);
    }
}
