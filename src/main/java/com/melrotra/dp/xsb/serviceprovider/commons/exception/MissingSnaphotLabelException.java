/*
 * Declares an XSBException subclass carrying only a message, so a missing snapshot label can be
 * caught apart from other errors.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class MissingSnaphotLabelException extends XSBException {

    private static final long serialVersionUID = 1L;

    public MissingSnaphotLabelException(String message) {
        super(message);
    }
}
