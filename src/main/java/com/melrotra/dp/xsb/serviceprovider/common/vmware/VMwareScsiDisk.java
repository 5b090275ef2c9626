/*
 * Names a SCSI disk and tests whether a partial name matches it.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

/**
 * The VMware Scsi Disk
 *
 */
public interface VMwareScsiDisk {

    String getName();

    String getDeviceName();

    boolean isMatch(String partialName);
}
