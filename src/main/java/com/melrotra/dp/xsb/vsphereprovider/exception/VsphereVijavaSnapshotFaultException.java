/*
 * Defines an XSBException subtype that can only be created with a reason, optionally paired with a
 * cause, both passed unchanged to the superclass.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating a snapshot fault
 */
public class VsphereVijavaSnapshotFaultException extends XSBException {

    private static final long serialVersionUID = -3866880799568238247L;

    public VsphereVijavaSnapshotFaultException(String reason) {
        super(reason);
    }

    public VsphereVijavaSnapshotFaultException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
