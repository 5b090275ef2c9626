package com.melrotra.dp.xsb.serviceprovider.common.vmware;

/**
 * Interface representing an unresolved VMFS volume of a VMware hypervisor.
 */
public interface VMwareUnresolvedVmfs {

    /**
     * Get the VMFS UUID.
     * 
     * @return The VMFS UUID.
     */
    String getVmfsUuid();

    /**
     * Get the device path of the full first extent.
     * 
     * @return The device path of the full first extent.
     */
    String getFirstExtentDevicePath();
}
