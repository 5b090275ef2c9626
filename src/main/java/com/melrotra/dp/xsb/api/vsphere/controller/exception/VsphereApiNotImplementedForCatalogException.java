package com.melrotra.dp.xsb.api.vsphere.controller.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * When change vSphere Catalog ,some API about vSphere code might need to
 * update.This exception means the API not change yet.
 */
public class VsphereApiNotImplementedForCatalogException extends XSBException {
    private static final long serialVersionUID = 7719836071610605630L;

    public VsphereApiNotImplementedForCatalogException(String reason) {
        super(reason);
    }

    /**
     * Keeps the underlying failure as the cause. Neither constructor sets message parameters.
     */
    public VsphereApiNotImplementedForCatalogException(String reason,
            Throwable cause) {
        super(reason, cause);
    }

}
