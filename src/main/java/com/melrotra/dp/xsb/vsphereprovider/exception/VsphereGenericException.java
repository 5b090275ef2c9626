/*
 * General vSphere error that forwards a reason and an optional cause to XSBException without
 * adding any state.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereGenericException extends XSBException {

    private static final long serialVersionUID = -2357774144252281866L;

    public VsphereGenericException(String reason) {
        super(reason);
    }

    public VsphereGenericException(String reason, Throwable cause) {
        super(reason, cause);
    }

}
