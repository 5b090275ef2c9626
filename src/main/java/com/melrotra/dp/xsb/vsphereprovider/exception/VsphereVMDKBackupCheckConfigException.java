/*
 * Defines an XSBException subtype that must be given a reason; the two-argument constructor also
 * attaches a cause.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVMDKBackupCheckConfigException extends XSBException {

    private static final long serialVersionUID = -4092922929432165892L;

    public VsphereVMDKBackupCheckConfigException(String reason) {
        super(reason);
    }

    public VsphereVMDKBackupCheckConfigException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
