package com.melrotra.dp.xsb.serviceprovider.common.vmware.exception;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

/**
 * Also records the VMDK the UUID change was tried on; VMwareDatacenterImpl passes the
 * datastore-qualified full path, not the bare file name.
 */
public class VMwareSetVmdkUuidException extends VMwareException {

    private static final long serialVersionUID = -8826372020856970921L;
    private String vmdkFile;

    /**
     * Constructs VMwareSetVmdkUuidException
     * @param vcenter The virtual center
     * @param cause the cause of the exception
     * @param vmdkFile The name of the VMDK file
     */
    public VMwareSetVmdkUuidException(VMwareVCenter vcenter, Throwable cause, String vmdkFile) {
        super(vcenter, cause);
        this.vmdkFile = vmdkFile;
    }

    /**
     * @return The name of the VMDK file
     */
    public String getVmdkFile() {
        return vmdkFile;
    }

}
