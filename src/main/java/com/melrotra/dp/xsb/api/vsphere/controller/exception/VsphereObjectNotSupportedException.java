/*
 * Exception for an unsupported vSphere object; constructors forward a message and optional cause
 * to XSBException, while the no-argument form sets neither.
 */
package com.melrotra.dp.xsb.api.vsphere.controller.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * vSphere Object not supported.
 */
public class VsphereObjectNotSupportedException extends XSBException {
    private static final long serialVersionUID = 1L;

    // constructors
    public VsphereObjectNotSupportedException() {

    }

    public VsphereObjectNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public VsphereObjectNotSupportedException(String message) {
        super(message);
    }
}
