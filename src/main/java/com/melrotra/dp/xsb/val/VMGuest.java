/*
 * Read-only view of one virtual machine, linking to its snapshots, disks, guest details, file
 * lists by kind, and the datastores it uses.
 */
package com.melrotra.dp.xsb.val;

public interface VMGuest {

    /**
     * Power state labels are plain strings, so compare them with equals rather than ==.
     */
    public static final String VM_POWER_STATE_ON = "POWER_STATE_ON";
    public static final String VM_POWER_STATE_OFF = "POWER_STATE_OFF";
    public static final String VM_POWER_STATE_SUSPENDED = "POWER_STATE_SUSPENDED";
    public static final String VM_POWER_STATE_UNKNOWN = "POWER_STATE_UNKNOWN";

    public String getName();

    public VMSnapshot[] getSnapshots();

    public VMDisk[] getDisks();

    public VMDisk getDisk(String diskName);

    public String getUuid();

    public VMGuestInfo getGuestInfo();

    public VMGuestFileInfo[] getFileInfo(VMGuestFileInfo.VMGUEST_FILEINFO_TYPE fileType);

    public VMDatastore[] getVMDatastores();

}
