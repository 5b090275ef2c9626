/*
 * Holds a storage summary for one datastore: its name and type, its remote host and path when it
 * is NFS, and a list of disk partitions with LUN details. getDatastoreStorageBasicInfo in
 * VsphereDatastore fills the name, the type and each partition's disk name. The remaining
 * partition fields have setters here but are otherwise left null. toString prints different fields
 * depending on the type.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import java.util.ArrayList;
import java.util.List;

public class VsphereDatastoreStorage {
    //information that getDatastoreStorageBasicInfo will return
    private String           datastoreName;
    private DatastoreType    datastoreType;
    private String           remoteHost;
    private String           remotePath;
    /**
     * Starts as an empty list, so addDiskPartition works at once. There is no setter.
     * getDiskPartitions returns this same list, so changes a caller makes to it change this
     * object.
     */
    private List<DiskPartition> diskPartitions = new ArrayList<DiskPartition>();

    public String getDatastoreName() {
        return datastoreName;
    }
    public void setDatastoreName(String datastoreName) {
        this.datastoreName = datastoreName;
    }
    public DatastoreType getDatastoreType() {
        return datastoreType;
    }
    public void setDatastoreType(DatastoreType datastoreType) {
        this.datastoreType = datastoreType;
    }
    public String getRemoteHost() {
        return remoteHost;
    }
    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }
    public String getRemotePath() {
        return remotePath;
    }
    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }
    public List<DiskPartition> getDiskPartitions() {
        return diskPartitions;
    }
    public void addDiskPartition(DiskPartition partition) {
        diskPartitions.add(partition);
    }

    public static enum DatastoreType {VMFS, NFS, LOCAL};
    public static enum LunType {ISCSI, FIBER_CHANNEL, LOCAL_SCSI};

    /**
     * Static, so it can be created without an enclosing instance, as getDatastoreStorageBasicInfo
     * does.
     */
    public static class DiskPartition {
        //properties of HostScsiDiskPartition
        private String diskName;

        private String lunSerialNumber;
        private LunType lunType;
        //id of the scsi controller the disk is associated with
        private String storageControllerId;
        //lun vendor
        private String vendor;
        //lun uuid
        private String uuid;

        public String getDiskName() {
            return diskName;
        }
        public void setDiskName(String diskName) {
            this.diskName = diskName;
        }
        public String getLunSerialNumber() {
            return lunSerialNumber;
        }
        public void setLunSerialNumber(String lunSerialNumber) {
            this.lunSerialNumber = lunSerialNumber;
        }
        public LunType getLunType() {
            return lunType;
        }
        public void setLunType(LunType lunType) {
            this.lunType = lunType;
        }
        public String getStorageControllerId() {
            return storageControllerId;
        }
        public void setStorageControllerId(String storageControllerId) {
            this.storageControllerId = storageControllerId;
        }
        public String getVendor() {
            return vendor;
        }
        public void setVendor(String vendor) {
            this.vendor = vendor;
        }
        /**
         * Begins with a capital G (and SetUuid with a capital S), unlike the other accessors.
         * Callers must use this exact spelling.
         */
        public String GetUuid() {
            return uuid;
        }
        public void SetUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public String toString(){
            StringBuilder sb = new StringBuilder();
            // String concatenation prints any unset field as "null".
            sb.append("diskname:" + this.diskName);
            sb.append(" serial number:" + this.lunSerialNumber);
            sb.append(" lun type:" + this.lunType);
            sb.append(" controller id:" + this.storageControllerId);
            sb.append(" vendor:" + this.vendor);
            sb.append(" uuid:" + this.uuid);
            return sb.toString();
        }
    }
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("name:" + this.datastoreName);
        sb.append(" type:" + this.datastoreType);
        // Only NFS prints its remote host and path. Every other type, including a null type,
        // prints the partition list. That list calls each DiskPartition's toString, giving for
        // example "name:ds1 type:VMFS disk partitions:[diskname:disk1 serial number:null lun
        // type:null controller id:null vendor:null uuid:null]".
        if (this.datastoreType == DatastoreType.NFS) {
            sb.append(" remote host:" + this.remoteHost);
            sb.append(" remote path:" + this.remotePath);
        } else {
            sb.append(" disk partitions:" + this.diskPartitions);
        }

        return sb.toString();
    }
}
