/*
 * Defines an XSBException subtype with two constructors that pass a reason, and in one case also a
 * cause, directly to the superclass without change.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating a managed object was not found
 */
public class VsphereVijavaManagedObjectNotFoundException extends XSBException {

    private static final long serialVersionUID = -3866880799568238247L;

    public VsphereVijavaManagedObjectNotFoundException(String reason) {
        super(reason);
    }

    public VsphereVijavaManagedObjectNotFoundException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
