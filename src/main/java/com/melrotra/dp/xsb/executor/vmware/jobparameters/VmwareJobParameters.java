package com.melrotra.dp.xsb.executor.vmware.jobparameters;

/**
 * Keys used in VMware job parameters
 */
public enum VmwareJobParameters {

    /**
     * The constant names serve as parameter keys, so renaming one changes the key.
     */
    VM_NAME, VMDK_PATHS, VMDK_NAME, VMDK_OFFSET, DATASTORE, VCENTER_NAME
}
