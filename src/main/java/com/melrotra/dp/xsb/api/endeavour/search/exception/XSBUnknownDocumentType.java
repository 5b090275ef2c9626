/*
 * Exception signalling an unrecognized document type, built either from a message and cause or
 * from the offending value alone.
 */
package com.melrotra.dp.xsb.api.endeavour.search.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Unknown Document Type Exception
 *
 */
public class XSBUnknownDocumentType extends XSBException {

    public XSBUnknownDocumentType(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBUnknownDocumentType(String param) {
        // The value serves as both the message and the only params entry.
        super(param);
        super.setParams(new String[] {param});
    }

    private static final long serialVersionUID = 5664296487752546165L;

}
