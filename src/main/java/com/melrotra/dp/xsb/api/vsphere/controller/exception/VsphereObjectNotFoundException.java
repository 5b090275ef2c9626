/*
 * Exception for a vSphere object that cannot be found; constructors forward a message and optional
 * cause to XSBException, while the no-argument form sets neither.
 */
package com.melrotra.dp.xsb.api.vsphere.controller.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Vsphere object not found.
 */
public class VsphereObjectNotFoundException extends XSBException {
    private static final long serialVersionUID = -4606614839442213567L;

    // constructors
    public VsphereObjectNotFoundException() {

    }

    public VsphereObjectNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public VsphereObjectNotFoundException(String message) {
        super(message);
    }
}
