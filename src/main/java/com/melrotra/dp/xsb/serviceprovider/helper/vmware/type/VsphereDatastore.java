/*
 * Describes one vSphere datastore, built from vim25 objects: its host, capability, summary and
 * info, the VMs and hosts attached to it, per-host mount details, its parent path, an object
 * reference and storage flags. Most members only store or return a field. Two methods derive data
 * from the Info field: getExtentDiskNames and getDatastoreStorageBasicInfo. Both give empty
 * results unless setInfo has been called with a VmfsDatastoreInfo (or, for the second, a NAS or
 * local info). DataStoreHostInfo is a non-static inner class, so each instance is tied to an
 * enclosing VsphereDatastore.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.DatastoreCapability;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.HostMountInfo;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.LocalDatastoreInfo;
import com.vmware.vim25.NasDatastoreInfo;
import com.vmware.vim25.StorageIORMInfo;
import com.vmware.vim25.VmfsDatastoreInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VsphereDatastore extends DTOProviderBase {
    @ECSchemaProperty (promptText = "ESX Server")
    private String esxServer;

    private DatastoreCapability capability;

    @ECSchemaProperty (promptText = "Maximum File Size", unit = "byte", minValue = "0")
    private Long maxFileSize;
    @ECSchemaProperty (promptText = "Storage I/O Resource Management Support")
    private StorageIORMInfo ioRMInfo;
    private DatastoreSummary summary;
    @ECSchemaProperty (promptText = "Virtual Machine Names")
    private String[] vms;
    /**
     * Kept apart from the vms name array. This class does not check that the two arrays line up by
     * index or have the same length.
     */
    private String[] vmUuids;
    private String[] attachedHosts;
    /**
     * One entry per host, holding the host's name, product version and how it mounts this
     * datastore.
     */
    private DataStoreHostInfo[] hostInfo;
    /**
     * The runtime subtype of this vim25 info picks the branch in getDatastoreStorageBasicInfo:
     * VmfsDatastoreInfo, NasDatastoreInfo or LocalDatastoreInfo. It is reached through getInfo and
     * setInfo.
     */
    private DatastoreInfo Info;
    private String Datacenter;

    /**
     * Not static, so outside code must create it from an existing datastore, for example
     * datastore.new DataStoreHostInfo(). Its fields are package-private, so code in this package
     * can also set them directly.
     */
    public class DataStoreHostInfo {
        String name;
        String configProductVersion;
        HostMountInfo mountInfo;

        public String getName() {
            return name;
        }

        public void setName(String s) {
            name = s;
        }

        public String getConfigProductVersion() {
            return configProductVersion;
        }

        public void setConfigProductVersion(String ver) {
            configProductVersion = ver;
        }

        public HostMountInfo getMountInfo() {
            return mountInfo;
        }

        public void setMountInfo(HostMountInfo hmi) {
            mountInfo = hmi;
        }
    }

    @ECSchemaProperty (promptText = "Parent Path")
    private String path;
    @ECSchemaProperty (promptText = "Parent Path Type")
    private String pathType;
    private String mor;
    private String vmfsUuid;
    private String fcmId;
    private String fcmBackupId;
    /**
     * A primitive boolean, so it is false until setOnNetappStorage(true) is called.
     */
    private boolean onNetappStorage;

    private Set<String> storageVendors;

    public static enum DrsType { NONE, DRS_CHILD };

    /**
     * Starts as NONE, so getDrsType returns null only if setDrsType(null) is called.
     */
    private DrsType drsType = DrsType.NONE;

    /**
     * Written only through setDatastoreStorage. getDatastoreStorageBasicInfo builds a separate
     * object and neither reads nor updates this field.
     */
    private VsphereDatastoreStorage datastoreStorage;

    public String getEsxServer() {
        return esxServer;
    }

    public void setEsxServer(String esxServer) {
        this.esxServer = esxServer;
    }

    public DatastoreCapability getCapability() {
        return capability;
    }

    public void setCapability(DatastoreCapability capability) {
        this.capability = capability;
    }

    public Long getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(Long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public StorageIORMInfo getIoRMInfo() {
        return ioRMInfo;
    }

    public void setIoRMInfo(StorageIORMInfo ioRMInfo) {
        this.ioRMInfo = ioRMInfo;
    }

    public DatastoreSummary getSummary() {
        return summary;
    }

    public void setSummary(DatastoreSummary summary) {
        this.summary = summary;
    }

    public String[] getVms() {
        return vms;
    }

    public void setVms(String[] vms) {
        this.vms = vms;
    }

    public String[] getVmUuids() {
        return vmUuids;
    }

    public void setVmUuids(String[] uuids) {
        vmUuids = uuids;
    }

    public String[] getAttachedHosts() {
        return attachedHosts;
    }

    public void setAttachedHosts(String[] attachedHosts) {
        this.attachedHosts = attachedHosts;
    }

    public DataStoreHostInfo[] getHostInfo() {
        return hostInfo;
    }

    public void setHostInfo(DataStoreHostInfo[] hostInfo) {
        this.hostInfo = hostInfo;
    }

    public DatastoreInfo getInfo() {
        return Info;
    }

    public void setInfo(DatastoreInfo info) {
        Info = info;
    }

    public String getDatacenter() {
        return Datacenter;
    }

    public void setDatacenter(String datacenter) {
        Datacenter = datacenter;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathType() {
        return pathType;
    }

    public void setPathType(String pathType) {
        this.pathType = pathType;
    }

    public String getMor() {
        return mor;
    }

    public void setMor(String mor) {
        this.mor = mor;
    }

    public boolean isOnNetappStorage() {
        return onNetappStorage;
    }

    public void setOnNetappStorage(boolean onNetappStorage) {
        this.onNetappStorage = onNetappStorage;
    }

    public Set<String> getStorageVendors() {
        return storageVendors;
    }

    public void setStorageVendors(Set<String> storageVendors) {
        this.storageVendors = storageVendors;
    }

    public VsphereDatastoreStorage getDatastoreStorage() {
        return datastoreStorage;
    }

    /**
     * Writes the datastoreStorage field despite the parameter's name. The Info field is not
     * touched.
     */
    public void setDatastoreStorage(VsphereDatastoreStorage datastoreInfo) {
        this.datastoreStorage = datastoreInfo;
    }

    //return the disk names.
    public List<String> getExtentDiskNames()
    {
        // A new list is built on every call, so callers may change it freely. It stays empty when
        // Info is not VMFS, or when its vmfs or extent array is null.
        List<String> diskNames = new ArrayList<String>();

        if (Info!= null && Info instanceof VmfsDatastoreInfo) {
            VmfsDatastoreInfo vmfs = (VmfsDatastoreInfo)Info;
            if (vmfs.getVmfs() != null) {
                HostScsiDiskPartition[] patitions = vmfs.getVmfs().getExtent();
                if (patitions != null) {
                    // Names are added in extent order. For example, a VMFS datastore spanning two
                    // partitions yields a list of two disk names.
                    for (HostScsiDiskPartition partition : patitions) {
                        diskNames.add(partition.getDiskName());
                    }
                }
            }
        }

        return diskNames;
    }

    public VsphereDatastoreStorage getDatastoreStorageBasicInfo()
    {
        // This local variable shadows the field of the same name. The result is always a new
        // object, never the stored datastoreStorage.
        VsphereDatastoreStorage datastoreStorage = new VsphereDatastoreStorage();

        if (Info == null) {
            // With no Info, the caller gets an object whose name and type are null and whose
            // partition list is empty.
            return datastoreStorage;
        }

        datastoreStorage.setDatastoreName(Info.getName());

        if (Info instanceof VmfsDatastoreInfo) {
            datastoreStorage.setDatastoreType(VsphereDatastoreStorage.DatastoreType.VMFS);
            VmfsDatastoreInfo vmfsDatastoreInfo = (VmfsDatastoreInfo)Info;
            if(vmfsDatastoreInfo.getVmfs() != null) {
                HostScsiDiskPartition[] hostPatitions = vmfsDatastoreInfo.getVmfs().getExtent();
                if (hostPatitions != null) {
                    for (HostScsiDiskPartition hostPartition: hostPatitions) {
                        // Only the disk name is copied. The serial number, LUN type, controller
                        // id, vendor and uuid of each partition stay null for other code to fill
                        // in.
                        VsphereDatastoreStorage.DiskPartition diskPartition = new VsphereDatastoreStorage.DiskPartition();
                        diskPartition.setDiskName(hostPartition.getDiskName());
                        datastoreStorage.addDiskPartition(diskPartition);
                    }
                }
            }

        } else if (Info instanceof NasDatastoreInfo) {
            datastoreStorage.setDatastoreType(VsphereDatastoreStorage.DatastoreType.NFS);
            NasDatastoreInfo nasDatastoreInfo = (NasDatastoreInfo)Info;
            // If the NAS spec is null, the type is still set to NFS, but the remote host and path
            // stay null.
            if (nasDatastoreInfo.getNas() != null) {
                datastoreStorage.setRemoteHost(nasDatastoreInfo.getNas().getRemoteHost());
                datastoreStorage.setRemotePath(nasDatastoreInfo.getNas().getRemotePath());
            }
        } else if (Info instanceof LocalDatastoreInfo) {
            // A local datastore gets only its name and type. It has no remote location and no
            // partitions.
            datastoreStorage.setDatastoreType(VsphereDatastoreStorage.DatastoreType.LOCAL);
        }
        // Any other info subtype reaches here with a name but a null type.
        return datastoreStorage;
    }

    public String getVmfsUuid() {
        return vmfsUuid;
    }

    public void setVmfsUuid(String vmfsUuid) {
        this.vmfsUuid = vmfsUuid;
    }

    public String getFcmId() {
        return fcmId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }


    public String getFcmBackupId() {
        return fcmBackupId;
    }

    public void setFcmBackupId(String fcmBackupId) {
        this.fcmBackupId = fcmBackupId;
    }

    public DrsType getDrsType() {
        return drsType;
    }

    public void setDrsType(DrsType drsType) {
        this.drsType = drsType;
    }
}
