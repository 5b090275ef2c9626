package com.melrotra.dp.xsb.commons.vmware;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * A snapshot of a virtual machine was not found.
 */
public class VmwareVMFindSnapshotFailed extends XSBException {

    private static final long serialVersionUID = 1L;

    public VmwareVMFindSnapshotFailed(String message) {
        super(message);
    }
}
