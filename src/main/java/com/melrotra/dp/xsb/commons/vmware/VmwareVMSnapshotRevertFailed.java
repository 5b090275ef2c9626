package com.melrotra.dp.xsb.commons.vmware;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * A virtual machine could not be reverted to a snapshot.
 */
public class VmwareVMSnapshotRevertFailed extends XSBException {

    private static final long serialVersionUID = 1L;

    public VmwareVMSnapshotRevertFailed(String message) {
        super(message);
    }
}
