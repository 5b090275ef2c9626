/*
 * Defines an XSBException subtype with three constructors that hand their arguments straight to
 * the matching superclass constructors.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception indicating the backup data has not been cleaned yet
 */
public class VsphereBackupDataNotCleanException extends XSBException {

    private static final long serialVersionUID = 8863436951728839422L;

    /**
     * Supplies no message of its own, so any default comes from the superclass.
     */
    public VsphereBackupDataNotCleanException() {
        super();
    }

    public VsphereBackupDataNotCleanException(String message) {
        super(message);
    }

    public VsphereBackupDataNotCleanException(String message,
            Throwable cause) {
        super(message, cause);
    }
    
}
