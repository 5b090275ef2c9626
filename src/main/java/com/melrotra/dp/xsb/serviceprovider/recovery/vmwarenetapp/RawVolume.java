/*
 * Models one storage volume (a block LUN, an NFS export or a CIFS log-backup share) that acts as
 * both a recovery source and a volume-backed VM disk in a VMware/NetApp recovery job. Each
 * constructor fills the fields from a different catalog record or policy destination. The job
 * context then drives it through addDependency, getSnapshots and the mount bookkeeping calls.
 * Snapshots are not kept here: each lookup resolves recoveryPointUri through the job context and
 * narrows it to this volume. Host URIs are chosen by the isProxy/isSource flags, with proxy
 * checked first, and mount state is kept per VM URI.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDisk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RawVolume implements VMwareNetAppJobContext.Source, VMwareNetAppJobContext.VolumeBacked, VmDisk {

    private final String uri; // Catalog.ApplicationDisk.uri, which is also the uri of the composite Catalog.VDisk object
    /**
     * Explicit source flag; isSource() also reports true whenever sourceUri is set, so this only
     * matters for volumes built without a source URI.
     */
    private boolean isSource;
    private String recoveryPointUri;
    private String vCenterUri;
    private String hostUri; // target host
    private String proxyHostUri; // target proxy host
    private Volume volume;
    private List<String> vmUris = new ArrayList<>(); // target VMs
    private List<String> proxyVmUris = new ArrayList<>(); // target proxy VMs
    private String diskId;
    private String diskVendor;
    private String diskType;
    private String sourceUri;
    private String copiesUri; // Catalog.VolumeVersion.links.copies
    private List<String> copyUris; // Catalog.VolumeVersion[].copies[].uri, one for each clone
    private Integer order; // order of the copy in copyUris if this is a target
    private String controllerType; // target
    /**
     * -1 means no controller address was given; the policy-destination constructor keeps -1 when
     * the destination has no address, and lun below follows the same rule.
     */
    private int controllerAddress = -1; // target
    private int lun = -1; // target
    private Boolean isShared; // target
    /**
     * Keyed by VM URI, so a volume has at most one mount record per VM and a second addMounted for
     * the same VM replaces the first.
     */
    private Map<String, MountedVmDisk> mountedVmDisks = new HashMap<>();
    private String server;
    private String sharename;
    private String logDestinationVolumeRemotePath;
    private boolean isLogBackupTarget;

    private String sourceHostUri;
    private List<String> sourceVmUris = new ArrayList<>();

    /**
     * Stays -1 unless the volume is built from a VDisk, which copies the disk info key.
     */
    private int deviceKey = -1;

    public RawVolume(String uri) {
        this.uri = uri;
    }

    public RawVolume(String uri,
                     Catalog.ApplicationDisk catalogDisk,
                     Catalog.Volume catalogVolume,
                     String rpUri) {
        this.uri = uri;

        // An explicit rpUri wins over the recovery-point link stored on the catalog disk.
        if (rpUri != null) {
            setRecoveryPointUri(rpUri);
        } else {
        	setRecoveryPointUri(catalogDisk.getLinks().getRecoveryPoint());
        }
        setDiskId(catalogDisk.getUuid());
        String vendor = catalogDisk.getVendor();
        setDiskVendor(vendor);
        // The vendor is compared case-insensitively: "FileServer" gives a FILE volume typed "NFS",
        // and any other vendor gives a BLOCK volume typed "LUN".
        if (vendor.equalsIgnoreCase("FileServer")) {
            setVolume(new Volume(catalogVolume, Volume.Type.FILE));
            setDiskType("NFS");
        } else {
            setVolume(new Volume(catalogVolume, Volume.Type.BLOCK));
            setDiskType("LUN");
        }

        String server = catalogDisk.getServer();
        String sharename = catalogDisk.getSharename();

        setServer(server);
        setSharename(sharename);
    }

    public RawVolume(Catalog.VolumeVersion catalogVolume,
        		String sourceUri,
                PolicySpec.Subpolicy.Destination.DestinationVDISK dest) {
        // The catalog self link becomes the identity of this volume, and the non-null sourceUri
        // set below makes isSource() return true.
        this.uri = catalogVolume.getSelfLink();

        // the following populates the source volume attributes
        setSourceUri(sourceUri);
        setRecoveryPointUri(catalogVolume.getRecoveryPointLink());
        setCopiesUri(catalogVolume.getCopiesLink()); // reference to target
        setVolume(new Volume(catalogVolume, Volume.Type.BLOCK));
        setDiskId(null);
        if ( null !=  catalogVolume.getStorageType())
        	setDiskVendor(catalogVolume.getStorageType());
        else
        	setDiskVendor(null);
        setDiskType("LUN");

        // the following populates the target VMs and other attributes; only one target
        if (dest != null) {
            if (dest.getTargetVm() != null) {
                vmUris.add(dest.getTargetVm().getHref());
            }
            controllerType = dest.getControllerType();
            controllerAddress = (dest.getAddress() != null) ? dest.getAddress().intValue() : -1;
            lun = (dest.getLun() != null) ? dest.getLun().intValue() : -1;
        }
    }

	//For CIFS changes. used for log backup target volumes.
    //Here the method params are catalog.VolumeVersion and catalog.StorageVolume
    public RawVolume(String uri,
    					Catalog.VolumeVersion catalogVolume,
        				Catalog.StorageVolume catalogStorageVolume,
        				String logDestinationVolumeRemotePath,
                     String rpUri,
                     boolean bForbackupTarget) {
        this.uri = uri;
        // As in the application-disk constructor, an explicit rpUri overrides the catalog
        // recovery-point link.
        if (rpUri != null) {
            setRecoveryPointUri(rpUri);
        } else {
        	setRecoveryPointUri(catalogVolume.getRecoveryPointLink());
        }
        setCopiesUri(catalogVolume.getCopiesLink());
        String storageType = catalogStorageVolume.getStorageType();
        setLogBackupTarget(bForbackupTarget);
        // CIFS is chosen only when the volume is a log backup target AND the storage type is
        // "netapp" (case-insensitive); a backup target on other storage falls back to a BLOCK LUN.
        // The log destination path is stored only in the CIFS case, so the path-parsing getters
        // return null for every other volume.
        if (bForbackupTarget &&
                (storageType.equalsIgnoreCase("netapp"))) {
            setVolume(new Volume(catalogStorageVolume, Volume.Type.FILE));
            setDiskType("CIFS");
            setLogDestinationVolumeRemotePath(logDestinationVolumeRemotePath);
        } else {
            setVolume(new Volume(catalogStorageVolume, Volume.Type.BLOCK));
            setDiskType("LUN");
        }
        setDiskId(catalogStorageVolume.getStorageDiskId());
        setDiskVendor(catalogStorageVolume.getStorageVendor());
    }

    RawVolume(String uri, Catalog.VDisk vdisk, Catalog.StorageVolume volume) {
        this.uri = uri;

        // Only this constructor sets vCenterUri and deviceKey; volumes built any other way report
        // null and -1 for them.
        setRecoveryPointUri(vdisk.getLinks().getRecoveryPoint());
        setCopiesUri(vdisk.getLinks().getCopies());
        vCenterUri = vdisk.getLinks().getVCenter();
        setVolume(new Volume(volume, Volume.Type.BLOCK));
        setDiskType("LUN");

        Catalog.VDisk.Properties.Info info = vdisk.getProperties().getInfo();
        Catalog.VDisk.Properties.Info.Backing backing = info.getBacking();
        // The disk id is taken from the backing UUID only when the VDisk has a backing; otherwise
        // it stays null.
        if (backing != null)
            setDiskId(backing.getUuid());

        setDiskVendor(volume.getStorageVendor());

        deviceKey = info.getKey();
    }

    @Override
    public void addDependency(VMwareNetAppJobContext vnajc) {
        // Collects everything this volume must wait for: each snapshot URI of its recovery point,
        // then host URIs that still need resolving.
        Set<String> dependencies = new HashSet<>();

        for (RecoveryPoint.Snapshot snapshot : getSnapshots(vnajc).values()) {
            dependencies.add(snapshot.getUri());
        }

        // if hostUri is DEFAULT_ESX_HOST_URI, the target ESX host will be discovered; we should not add DEFAULT_ESX_HOST_URI to the dependency list
        Host host = getHost(vnajc, false, false);
        // instanceof is false for null, so a host URI the context cannot resolve is still added as
        // a dependency; only a host already resolved to an EsxHost is skipped.
        if (! (host instanceof EsxHost)) {
            dependencies.add(getHostUri());
        }

        host = getHost(vnajc, true, false);
        if (! (host instanceof EsxHost)) {
            dependencies.add(getProxyHostUri());
        }

        // if the source host is to be discovered, its uri is DEFAULT_ESX_HOST
        // if a host in the same vCenter is used to discover, this a dependency
        if (vnajc.isRevert()) {
            host = getHost(vnajc, false, true);
            if (! (host instanceof EsxHost))
                dependencies.add(getSourceHostUri());
        }

        // The third argument is !continueOnError for source volumes and null otherwise; for
        // example, a source volume in a job with continueOnError false passes true.
        vnajc.addDependency(getDependencyKey(), dependencies, isSource() ? !vnajc.isContinueOnError() : null);
    }

    /**
     * The dependency key is the volume URI, so other objects refer to this volume by that URI.
     */
    public String getDependencyKey() {
        return getUri();
    }

    @Override
    public boolean isLunVolume() {
        return volume.isBlock();
    }

    @Override
    public boolean isNfsVolume() {
        return volume.isFile();
    }

    @Override
    public boolean isCifsVolume() {
        // Both conditions are required: an NFS volume is also a FILE volume but has disk type
        // "NFS", so it is not reported as CIFS.
        String diskType = getDiskType();
        if (volume.isFile() &&
            (null != diskType))
        	if (diskType.equalsIgnoreCase("CIFS"))
                return true;
        
        return false;
    }

    @Override
    public Host getHost(VMwareNetAppJobContext vnajc, boolean isProxy, boolean isSource) {
        // Proxy takes precedence: with isProxy and isSource both true the proxy host is returned.
        // setHostUri, getTargetEsxHostUri and setTargetEsxHostUri apply the same order.
        if (isProxy)
            return vnajc.getHost(proxyHostUri);
        else if (isSource)
            return vnajc.getHost(sourceHostUri);
        else
            return vnajc.getHost(hostUri);
    }

    public void setHostUri(String hostUri, boolean isProxy, boolean isSource) {
        if (isProxy)
            proxyHostUri = hostUri;
        else if (isSource)
            sourceHostUri = hostUri;
        else
            this.hostUri = hostUri;
    }

    public String getHostUri() {
        return hostUri;
    }

    public void setHostUri(String hostUri) {
        this.hostUri = hostUri;
    }

    public String getProxyHostUri() {
        return proxyHostUri;
    }

    public void setProxyHostUri(String proxyHostUri) {
        this.proxyHostUri = proxyHostUri;
    }

    public String getSourceHostUri() {
        return sourceHostUri;
    }

    public void setSourceHostUri(String sourceHostUri) {
        this.sourceHostUri = sourceHostUri;
    }

    @Override
    public Map<String, RecoveryPoint.Snapshot> getSnapshots(VMwareNetAppJobContext vnajc) {
        // The recovery point is looked up again on every call and filtered by a one-element volume
        // list. With no recovery point an empty map is returned, so callers can always iterate.
        RecoveryPoint rp = getRecoveryPoint(vnajc);
        if (rp != null) {
            List<Volume> volumes = new ArrayList<>(1);
            volumes.add(getVolume());
            return rp.getSnapshotsByVolumes(volumes);
        }
        return new HashMap<>();
    }

    @Override
    public String getTargetEsxHostUri(boolean isProxy, boolean isSource) {
        return (isProxy) ? getProxyHostUri() : ((isSource) ? getSourceHostUri() : getHostUri());
    }

    @Override
    public void setTargetEsxHostUri(String uri, boolean isProxy, boolean isSource) {
        if (isProxy)
            setProxyHostUri(uri);
        else if (isSource)
            setSourceHostUri(uri);
        else
            setHostUri(uri);
    }

    public Volume getVolume() {
        return volume;
    }

    public void setVolume(Volume volume) {
        this.volume = volume;
    }

    @Override
    public Volume getVolumeById(String storageId, String storageType, String volumeId) {
        // All three identifiers are compared case-insensitively, and a mismatch in any one of them
        // gives null.
        if (volume.getStorageId().equalsIgnoreCase(storageId) &&
            volume.getStorageType().equalsIgnoreCase(storageType) &&
            volume.getStorageVolumeId().equalsIgnoreCase(volumeId))
            return volume;
        else
            return null;
    }

    @Override
    public String getName() {
        return volume.getName();
    }

    @Override
    public String getUri() {
        return uri;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public void setSourceUri(String sourceUri) {
        this.sourceUri = sourceUri;
    }

    // true for both NETAPP source & destination volumes
    public boolean isSource() {
    	// Returns true for either an explicit flag or a non-null sourceUri.
    	return (isSource || (sourceUri != null));
    }

    public void setSource(boolean isSource) {
        this.isSource = isSource;
    }

    @Override
    public String getRecoveryPointUri() {
        return recoveryPointUri;
    }

    public void setRecoveryPointUri(String recoveryPointUri) {
        this.recoveryPointUri = recoveryPointUri;
    }

    public RecoveryPoint getRecoveryPoint(VMwareNetAppJobContext vnajc) {
        return vnajc.getRecoveryPoint(recoveryPointUri);
    }

    @Override
    public List<String> getTargetVmUris() {
        return vmUris;
    }

    @Override
    public void setTargetVmUris(List<String> vmUris) {
        this.vmUris = vmUris;
    }

    @Override
    public List<String> getSourceVmUris() {
        return sourceVmUris;
    }

    @Override
    public void setSourceVmUris(List<String> vmUris) {
        this.sourceVmUris = vmUris;
    }

    @Override
    public List<String> getTargetProxyVmUris() {
        return proxyVmUris;
    }

    @Override
    public void setTargetProxyVmUris(List<String> proxyVmUris) {
        this.proxyVmUris = proxyVmUris;
    }

    @Override
    public String getFilename() {
        // With several VMs mounted, the filename comes from whichever entry the HashMap iterates
        // first. With none, the result is an empty string rather than null.
        return (!mountedVmDisks.isEmpty()) ? mountedVmDisks.values().iterator().next().getFilename() : "";
    }

    @Override
    public String getBaseFilename() {
        return null;
    }

    @Override
    public String getDeviceName(VMwareNetAppJobContext vnajc) {
        // Takes the first snapshot and its first mounted disk device name. The result is null when
        // there is no snapshot, no mounted record or no device name.
        String deviceName = null;
        Map<String, RecoveryPoint.Snapshot> snapshots = getSnapshots(vnajc);
        if (snapshots != null && !snapshots.isEmpty()) {
            RecoveryPoint.Snapshot snapshot = snapshots.values().iterator().next();
            if (snapshot.getMounted() != null) {
                Set<String> deviceNames = snapshot.getMounted().getDiskDeviceNames();
                if (deviceNames != null && !deviceNames.isEmpty()) {
                    deviceName = deviceNames.iterator().next();
                }
            }
        }
        return deviceName;
    }

    @Override
    public long getCapacityInKB() {
        return 0L;
    }

    @Override
    public Datastore getDatastore(VMwareNetAppJobContext vnajc) {
        return null;
    }

    public String getDiskId() {
        return diskId;
    }

    public void setDiskId(String diskId) {
        this.diskId = diskId;
    }

    public String getDiskVendor() {
        return diskVendor;
    }

    public void setDiskVendor(String diskVendor) {
        this.diskVendor = diskVendor;
    }

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String diskType) {
        this.diskType = diskType;
    }

    public String getServer()
    {
    	return server;
    }

    public void setServer(String server)
    {
    	this.server = server;
    }

    public String getSharename()
    {
    	return sharename;
    }

    public void setSharename(String sharename)
    {
    	this.sharename = sharename;
    }

    public String getLogDestinationVolumeRemotePath()
    {
    	return logDestinationVolumeRemotePath;
    }

    public void setLogDestinationVolumeRemotePath(String logDestinationVolumeRemotePath)
    {
    	this.logDestinationVolumeRemotePath = logDestinationVolumeRemotePath;
    }

    public boolean isLogBackupTarget() {
        return isLogBackupTarget;
    }

    public void setLogBackupTarget(boolean isLogBackupTarget) {
        this.isLogBackupTarget = isLogBackupTarget;
    }

    /**
     * Returns everything after the server part of the log destination path. For example,
     * "\\filer\volume_a\qtree_b\folder_c" becomes "\volume_a\qtree_b\folder_c". Any exception
     * yields null.
     */
    public String getOldCifsShare()
    {
    	String oldCifsShare = null;
    	try
    	{
    		//Input: backup_log target volume's logdestinationpathname(ex: filer\volume_a\qtree_b\folder_c)
    		String origPath = getLogDestinationVolumeRemotePath();
    		if (null != origPath)
    		{
    			// The regex matches one literal backslash at the start; applying it twice strips a
    			// leading "\\" UNC prefix.
    			String tmpPath = origPath.replaceFirst("^\\\\","");
    			if (null != tmpPath)
        			tmpPath = tmpPath.replaceFirst("^\\\\","");

        		if (null != tmpPath) {
    	    		// The lookahead split keeps each backslash at the front of the following part.
    	    		// With limit 2, "filer" alone gives one part, so the result stays null.
    	    		String[] pathParts = tmpPath.split("(?=\\\\)",2);
    	    		//Example: this    will be split as shown below:
    	    		//[0] filer
    	    		//[1] \volume_a\qtree_b\folder_c

    	    		if (pathParts.length > 1 && !pathParts[1].isEmpty())
    	    			oldCifsShare = pathParts[1];
        		}
    		}
    	}
        catch (Exception e)
            {
        	// oldCifsShare will be null for any exception
            }
            return oldCifsShare;
    }
    public String getQTreePathIfPresent()
    {
    	// Returns the part after server and volume. For example, "filer\volume_a\qtree_b\folder_c"
    	// gives "\qtree_b\folder_c", while "filer\volume_a" yields only two parts and returns
    	// null.
    	String qTreePath = null;
    	try
    	{
    		//Input: backup_log target volume's logdestinationpathname(ex: filer\volume_a\qtree_b\folder_c)
    		String origPath = getLogDestinationVolumeRemotePath();
    		if (null != origPath)
    		{
    			String tmpPath = origPath.replaceFirst("^\\\\","");
		        if (null != tmpPath)
        			tmpPath = tmpPath.replaceFirst("^\\\\","");

                if (null != tmpPath) {
                    String[] pathParts = tmpPath.split("(?=\\\\)",3);
                    //Example: Initially tmpPath will have value "filer\volume_a\qtree_b\folder_c"
                    //Now, this tmpPath   will be split as shown below:
                    //[0] filer
                    //[1] \volume_a
                    //[2] \qtree_b\folder_c

                    if (pathParts.length > 2 && !pathParts[2].isEmpty())
                            qTreePath = pathParts[2];
                }
    		}
    	}
        catch (Exception e)
            {
        	// qTreePath will be null for any exception
            }
            return qTreePath;
    }

    public String getOldCifsServer()
    {
    	// Returns the first path component after the UNC prefix is stripped. For example,
    	// "\\filer\volume_a" gives "filer", and an empty path splits to one empty part and returns
    	// null.
    	String oldCifsServer = null;
    	try
    	{
    		//Input: backup_log target volume's logdestinationpathname(ex: filer\volume_a\qtree_b\folder_c)
    		String origPath = getLogDestinationVolumeRemotePath();
    		if (null != origPath)
    		{
    			String tmpPath = origPath.replaceFirst("^\\\\","");
		        if (null != tmpPath)
        			tmpPath = tmpPath.replaceFirst("^\\\\","");

                if (null != tmpPath) {
                    String[] pathParts = tmpPath.split("(?=\\\\)",3);
                    //Example: Initially tmpPath will have value "filer\volume_a\qtree_b\folder_c"
                    //Now, this tmpPath   will be split as shown below:
                    //[0] filer
                    //[1] \volume_a
                    //[2] \qtree_b\folder_c

                    if (pathParts.length > 0 && !pathParts[0].isEmpty())
                            oldCifsServer = pathParts[0];
                }
    		}
    	}
        catch (Exception e)
            {
        	// oldCifsServer will be null for any exception
            }
            return oldCifsServer;
    }

    @Override
    public VMwareDisk.ControllerType getTargetVMwareControllerType() {
        // The stored controller type string is translated by the Vmdk.Target helper.
        return Vmdk.Target.getVMwareControllerType(controllerType);
    }

    public String getTargetControllerType() {
        return controllerType;
    }

    public void setTargetControllerType(String controllerType) {
        this.controllerType = controllerType;
    }

    @Override
    public int getTargetControllerAddress() {
        return controllerAddress;
    }

    public void setTargetControllerAddress(int controllerAddress) {
        this.controllerAddress = controllerAddress;
    }

    @Override
    public int getTargetLun() {
        return lun;
    }

    public void setTargetLun(int lun) {
        this.lun = lun;
    }

    @Override
    public boolean isMounted() {
        return (!mountedVmDisks.isEmpty());
    }

    @Override
    public boolean isMounted(String vmUri) {
        return mountedVmDisks.containsKey(vmUri);
    }

    @Override
    public boolean isSource(String vmUri) {
        // Returns false both for a null VM URI and for a VM with no mount record; otherwise it
        // returns the flag given to addMounted.
        if (null != vmUri)
        {
            MountedVmDisk mountedVmDisk = mountedVmDisks.get(vmUri);
            if (null != mountedVmDisk)
                return mountedVmDisk.isSource();
            else
                return false;
        }
        else
            return false;
    }

    @Override
    public int getMountedControllerAddress(String vmUri) {
        // The caller must check isMounted(vmUri) first, because getMountedVmDisk returns null for
        // an unmounted VM. The same applies to getMountedUnitNumber.
        return getMountedVmDisk(vmUri).getControllerAddress();
    }

    @Override
    public int getMountedUnitNumber(String vmUri) {
        return getMountedVmDisk(vmUri).getUnitNumber();
    }

    @Override
    public boolean isMountedDestroy() {
        // True when the volume is mounted to zero or one VM, false once two or more VMs hold it.
        // For example, with mounts on two VMs this returns false.
        if (mountedVmDisks.size() > 1)
            return false;
        else
            return true;
    }

    public MountedVmDisk getMountedVmDisk(String vmUri) {
        return mountedVmDisks.get(vmUri);
    }

    @Override
    public void addMounted(String vmUri, VMwareDisk vmwareDisk, String uuid, boolean isSource) {
        // Filename, controller address and unit number are read from the VMwareDisk at the time of
        // this call.
        mountedVmDisks.put(vmUri, new MountedVmDisk(vmwareDisk, uuid, isSource));
    }

    @Override
    public void removeMounted(String vmKey) {
        mountedVmDisks.remove(vmKey);
    }

    public Map<String, MountedVmDisk> getMountedVmDisks() {
        return mountedVmDisks;
    }

    public void setMountedVmDisks(Map<String, MountedVmDisk> mountedVmDisks) {
        this.mountedVmDisks = mountedVmDisks;
    }

    /**
     * Where the volume is attached inside one VM. Only the source flag can change after
     * construction.
     */
    public static class MountedVmDisk {
        private final String filename;
        private final int controllerAddress;
        private final int unitNumber;
        private final String uuid;
        private boolean isSource;

        public MountedVmDisk(String filename, int controllerAddress, int unitNumber, String uuid) {
            this.filename = filename;
            this.controllerAddress = controllerAddress;
            this.unitNumber = unitNumber;
            this.uuid = uuid;
            // This constructor has no source argument, so such mounts start as non-source.
            this.isSource = false;
        }

        public MountedVmDisk(VMwareDisk vmwareDisk, String uuid, boolean isSource) {
            this.filename = vmwareDisk.getFilename();
            this.controllerAddress = vmwareDisk.getControllerAddress();
            this.unitNumber = vmwareDisk.getUnitNumber();
            this.uuid = uuid;
            this.isSource = isSource;
        }

        public String getFilename() {
            return filename;
        }

        public int getControllerAddress() {
            return controllerAddress;
        }

        public int getUnitNumber() {
            return unitNumber;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean isSource() {
            return isSource;
        }

        public void setIsSource(boolean isSource) {
            this.isSource = isSource;
        }
    }

    @Override
    public String getVCenterUri() {
        return vCenterUri;
    }

    @Override
    public boolean isTemporaryRecoveryPoint() {
        return false;
    }

    @Override
    public String getCopiesUri() {
        return copiesUri;
    }

    public void setCopiesUri(String copiesUri) {
        this.copiesUri = copiesUri;
    }

    @Override
    public List<String> getCopyUris() {
        return copyUris;
    }

    @Override
    public void setCopyUris(List<String> copyUris) {
        this.copyUris = copyUris;
    }

    public Integer getOrder() {
        return order;
    }

    @Override
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Plain volumes have no datastores, vdisks or networks; each of these returns a new empty list
     * on every call.
     */
    @Override
    public List<CatalogObjectInfo> getDatastoreUris() {
        return new ArrayList<>();
    }

    @Override
    public List<CatalogObjectInfo> getVDiskUris() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getNetworkUris() {
        return new ArrayList<>();
    }

    @Override
    public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
    }

    @Override
    public VMwareNetAppJobContext.Source.ProtectionMethod getProtectionMethod() {
        return null;
    }

    @Override
    public List<VMwareNetAppJobContext.Source> getSecondarySources(VMwareNetAppJobContext vnajc) {
        return new ArrayList<>();
    }

    @Override
    public List<Volume> getTemporaryVolumes(VMwareNetAppJobContext vnajc) {
        return new ArrayList<>();
    }

    @Override
    public void remove(JobsessionContext jc, VMwareNetAppJobContext vnajc) {
        // Removal goes through the job context's raw-volume registry, which is where the volume is
        // tracked.
        vnajc.removeRawVolume(this);
    }

    @Override
    public boolean isToBeRelocated() {
        return false;
    }

    @Override
    public boolean isStorageSplit(VMwareNetAppJobContext vnajc) {
        // True as soon as any snapshot of this volume has a mounted record marked split; with no
        // recovery point there are no snapshots and the result is false.
        Map<String, RecoveryPoint.Snapshot> snapshots = getSnapshots(vnajc);
        for (RecoveryPoint.Snapshot snapshot : snapshots.values()) {
            RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
            if (mounted != null) {
                if (mounted.isSplit())
                    return true;
            }
        }

        return false;
    }

    @Override
    public String getTargetMode() {
        return null;
    }

    @Override
    public Boolean isTargetShared() {
        // Null until setTargetShared is called, because the field is a Boolean with no default.
        return isShared;
    }

    @Override
    public void setTargetShared(Boolean isShared) {
        this.isShared = isShared;
    }

    public int getDeviceKey() {
        return deviceKey;
    }
}
