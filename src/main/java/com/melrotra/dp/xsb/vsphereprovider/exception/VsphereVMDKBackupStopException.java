/*
 * Defines an XSBException subtype that prefixes every message with a fixed text and appends any
 * reason or cause message after one space.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVMDKBackupStopException extends XSBException {

    private static final long serialVersionUID = 7453043492079998380L;
    private static String st_msg = "Failed to stop vmdkbackup backup process.";

    public VsphereVMDKBackupStopException() {
        super(st_msg);
    }

    public VsphereVMDKBackupStopException(Throwable cause) {
        // When the cause's message is null, only the prefix is used, so no "null" text is added.
        super(cause.getMessage()!=null?st_msg+" "+cause.getMessage():st_msg, cause);
    }

    public VsphereVMDKBackupStopException(String reason) {
        super(st_msg +" "+reason);
    }

    public VsphereVMDKBackupStopException(String reason, Throwable cause) {
        super(st_msg +" "+reason, cause);
    }

}
