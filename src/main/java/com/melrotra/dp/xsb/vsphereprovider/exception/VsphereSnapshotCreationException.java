package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Represents an error when snapshot creation fails on the VMs.
 */
public class VsphereSnapshotCreationException extends XSBException {
    /**
     * Keep fixed so serialized instances stay readable while the class is unchanged.
     */
    private static final long serialVersionUID = -2338374221478705189L;

    public VsphereSnapshotCreationException(String reason) {
        super(reason);
    }

    public VsphereSnapshotCreationException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
