package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * Wraps a failure to move a datastore file, keeping the original error as the cause and the two
 * paths.
 */
public class VMwareMoveFileException extends VMwareException {

    private static final long serialVersionUID = 1L;

    private final String sourcePath;
    private final String destPath;

    public VMwareMoveFileException(VMwareVCenter vcenter, Throwable cause, String sourcePath, String destPath) {
        super(vcenter, cause);
        this.sourcePath = sourcePath;
        this.destPath = destPath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getDestPath() {
        return destPath;
    }
}
