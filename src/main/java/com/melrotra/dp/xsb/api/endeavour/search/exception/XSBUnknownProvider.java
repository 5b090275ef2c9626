/*
 * Exception signalling an unrecognized provider, built either from a message and cause or from the
 * offending value alone.
 */
package com.melrotra.dp.xsb.api.endeavour.search.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Unknown Provider Exception
 *
 */
public class XSBUnknownProvider extends XSBException {

    public XSBUnknownProvider(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBUnknownProvider(String param) {
        // The value serves as both the message and the only params entry.
        super(param);
        super.setParams(new String[] {param});
    }

    private static final long serialVersionUID = -3644263153472413798L;

}
