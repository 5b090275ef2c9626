/*
 * Defines an XSBException subtype built from a reason and optional cause, or from a fixed default
 * message when no reason is given.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereNoStatusFromProxy extends XSBException {

    private static final long serialVersionUID = -8465986471940478189L;

    public VsphereNoStatusFromProxy() {
        super("No status from proxy.");
    }

    public VsphereNoStatusFromProxy(String reason) {
        super(reason);
    }

    public VsphereNoStatusFromProxy(String reason, Throwable cause) {
        super(reason, cause);
    }

}
