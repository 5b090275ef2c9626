/*
 * Exception for a denied alert permission; its constructors pass an optional reason and cause to
 * XSBException.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.domain;

import com.melrotra.dp.xsb.commons.XSBException;

public class AlertPermissionDeniedException extends XSBException {
    private static final long serialVersionUID = 5828911026706381461L;

    public AlertPermissionDeniedException() {
    }

    public AlertPermissionDeniedException(String reason) {
	super(reason);
    }

    public AlertPermissionDeniedException(String reason, Throwable cause) {
	super(reason, cause);
    }
}
