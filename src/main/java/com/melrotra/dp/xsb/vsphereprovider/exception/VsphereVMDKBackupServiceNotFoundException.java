/*
 * Defines an XSBException subtype whose single constructor always uses the fixed text held in
 * st_msg and accepts neither reason nor cause.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVMDKBackupServiceNotFoundException extends XSBException {

    private static final long serialVersionUID = -742006878416883834L;
    private static String st_msg = "Cannot find any vadp proxy service.";

    public VsphereVMDKBackupServiceNotFoundException() {
        super(st_msg);
    }

}
