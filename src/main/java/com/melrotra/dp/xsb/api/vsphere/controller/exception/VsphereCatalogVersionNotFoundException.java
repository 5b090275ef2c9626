/*
 * Exception carrying a reason message, optionally with the underlying cause; both constructors
 * pass their arguments straight to XSBException without adding parameters.
 */
package com.melrotra.dp.xsb.api.vsphere.controller.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * When change vSphere Catalog Version,API might need to update .
 */
public class VsphereCatalogVersionNotFoundException extends XSBException {
    private static final long serialVersionUID = -2278987007638992504L;

    public VsphereCatalogVersionNotFoundException(String reason) {
        super(reason);
    }

    public VsphereCatalogVersionNotFoundException(String reason,
            Throwable cause) {
        super(reason, cause);
    }

}
