/*
 * Separate XSBException type, so a handler can react to this failure specifically; it holds only a
 * message and an optional cause.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VCenterSelectionException extends XSBException {

    private static final long serialVersionUID = 7773716515426920917L;

    public VCenterSelectionException(String message) {
        super(message);
    }

    public VCenterSelectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
