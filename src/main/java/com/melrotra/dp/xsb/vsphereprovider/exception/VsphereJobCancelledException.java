/*
 * Signals a cancelled job. The no-argument constructor supplies a fixed default message, while the
 * others forward the caller's reason and optional cause.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereJobCancelledException extends XSBException {

    private static final long serialVersionUID = -8465986471940478189L;
    
    public VsphereJobCancelledException() {
        super("The job is cancelled.");
    }
    
    public VsphereJobCancelledException(String reason) {
        super(reason);
    }

    public VsphereJobCancelledException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
