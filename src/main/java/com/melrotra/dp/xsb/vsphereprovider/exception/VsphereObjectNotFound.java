package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Thrown when a vSphere object can not be found
 */
public class VsphereObjectNotFound extends XSBException {

    private static final long serialVersionUID = 1074120104721902734L;

    public VsphereObjectNotFound() {
    }

    public VsphereObjectNotFound(String message) {
        // The text is stored as a parameter, not passed to the superclass as the message.
        setParams(new Object[] { message });
    }
}
