package com.melrotra.dp.xsb.commons.vmware;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * A snapshot of a virtual machine could not be created or deleted.
 */
public class VmwareVMSnapshotCreationFailed extends XSBException {

    private static final long serialVersionUID = 1L;

    public VmwareVMSnapshotCreationFailed(String message) {
        super(message);
    }
}
