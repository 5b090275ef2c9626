/*
 * Defines an XSBException subtype that takes a reason, or a reason and a cause, and adds no prefix
 * or default text of its own.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating a VM configuration fault
 */
public class VsphereVijavaVmConfigFaultException extends XSBException {

    private static final long serialVersionUID = -3866880799568238247L;

    public VsphereVijavaVmConfigFaultException(String reason) {
        super(reason);
    }

    public VsphereVijavaVmConfigFaultException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
