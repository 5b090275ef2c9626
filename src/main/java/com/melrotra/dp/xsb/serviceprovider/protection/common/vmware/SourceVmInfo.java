/*
 * Holds the per-VM state for a vSphere protection job: its name and uuid, the datastores it sits
 * on and their destination datastores, disks, snapshot and failure flags, guest script settings,
 * and the sub-policy chosen for it. checkIfVmProtectableBySnapshot and checkIfVmProtectableByCBT
 * read the datastore list and its storage info. When a check passes, it sets the VM's eligibility
 * flag and copies sub-policy name, type and subtype between the VM, each DatastoreInfo and its
 * storage info. The nested DatastoreInfo keeps per-datastore state, picks a destination datastore
 * for a host, and builds resolved and unresolved description text that also collects in its own
 * error buffer. Both classes define equality by an identifier: the uuid for VMs and the datastore
 * MOR for datastores.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common.vmware;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.utility.ByteConversionUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.ErrorMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNicAndNetworkInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.melrotra.dp.xsb.serviceprovider.protection.common.StringUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceVmInfo {
    /**
     * Static, so the nested DatastoreInfo can use it too; its size calculation logs through this
     * logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(SourceVmInfo.class);

    public static final String TESTVM = "test";
    public static final String CLONEVM = "clone";
    public static final String PRODUCTIONVM = "production";

    private final String   name;
    /**
     * The uuid is the identity used by equals and hashCode, so two instances with the same uuid
     * count as the same VM in sets and maps, whatever their other state.
     */
    private final String   uuid;
    private boolean protectableBySnapshot;
    private boolean protectableByCBT;
    private boolean prottected;
    private String metadataPath;
    private String parentVmFolderId;
    private String url;
    private String registrationUrl;
    private String hostId;
    /**
     * Starts empty, but setDatastores swaps in the caller's list object. After that, addDatastore
     * and addDatastores append to that same object, and the caller sees the changes.
     */
    private List<DatastoreInfo> datastores = new ArrayList<>();
    /**
     * Final and without a setter, so this list only grows through the two add methods.
     */
    private final List<DatastoreInfo> destinationDatastores = new ArrayList<>();
    private VsphereVM vsphereVM;
    private List<VsphereVDisk> virtualDisks = new ArrayList<>();
    private VsphereVsnapShot vmSnapshot;
    private boolean vmSnapshotFailed;
    private boolean vmSnapshotDeleteFailed;
    /**
     * Starts true, so the VM counts as failed until a caller clears the flag with
     * setVadpFailed(false).
     */
    private boolean vadpFailed = true;
    /**
     * Per-VM error buffer. getUnResolvedDatastoresInformation and appendToLastErrorMessage add to
     * it, and nothing in this class clears it.
     */
    private final ErrorMessages errorMessage = new ErrorMessages();
    private List<VsphereVNicAndNetworkInfo> virtualNicAndNetworks = new ArrayList<>();
    private String catalogicVmType;
    private Map<Integer,String> vDiskDestinationMappings;
    private String vmx;
    private String vmxf;
    private String vmxBackup;
    private String vmxfBackup;

	private String subPolicyName;
    private String subPolicyType;
    private String subPolicySubType;
    private boolean doNotCatalog;
    private String vmSnapshotManifestFile;
    private String preSnap;
    private String postSnap;
    private String preGuestSnapIdentityUsername;
    private String preGuestSnapIdentityHref;
    private String postGuestSnapIdentityUsername;
    private String postGuestSnapIdentityHref;
    private String preGuestSnapScriptHref;
    private String postGuestSnapScriptHref;
    private List<String> preGuestSnapArgs;
    private List<String> postGuestSnapArgs;
    private boolean partialProtection;
    /**
     * When true, any datastore whose storage info reports isIAMounted is left out of the
     * resolution check, the snapshot eligibility marking and the resolved description. The flag is
     * read at call time, so set it before running those methods.
     */
    private boolean skipIAMounts;
    private Boolean continueScriptsOnError;
    private String hostMor;
    private boolean isVmChangedFromLastProtection;

    public SourceVmInfo(String name, String uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller change this VM's
     * datastores.
     */
    public List<DatastoreInfo> getDatastores() {
        return datastores;
    }

    public void setDatastores(List<DatastoreInfo> datastores) {
        this.datastores = datastores;
    }

    /**
     * Adds no matter what is already there. The list does not drop duplicates even though
     * DatastoreInfo equality is by MOR, so one datastore added twice is checked and described
     * twice.
     */
    public void addDatastore(DatastoreInfo datastoreinfo) {
        datastores.add(datastoreinfo);
    }

    public void addDatastores(List<DatastoreInfo> datastoreinfos) {
        datastores.addAll(datastoreinfos);
    }

    /**
     * Returns the live destination list, so changes made by the caller change this VM's state.
     */
    public List<DatastoreInfo> getDestinationDatastores() {
        return destinationDatastores;
    }

    public void addDestinationDatastore(DatastoreInfo datastoreinfo) {
        destinationDatastores.add(datastoreinfo);
    }

    public void addDestinationDatastores(List<DatastoreInfo> datastoreinfos) {
        destinationDatastores.addAll(datastoreinfos);
    }

    public boolean isProtectableBySnapshot() {
        return protectableBySnapshot;
    }

    public void setProtectableBySnapshot(boolean snapshottable) {
        this.protectableBySnapshot = snapshottable;
    }

    public boolean isProtectableByCBT() {
        return protectableByCBT;
    }

    public void setProtectableByCBT(boolean protectable) {
        this.protectableByCBT = protectable;
    }

    public boolean isProtected() {
        return prottected;
    }

    public void setProtected(boolean snapshotted) {
        this.prottected = snapshotted;
    }

    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String path) {
        metadataPath = path;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public void setRegistrationUrl(String url) {
        registrationUrl = url;
    }

    public VsphereVM getVsphereVM() {
        return vsphereVM;
    }

    public void setVsphereVM(VsphereVM vsphereVM) {
        this.vsphereVM = vsphereVM;
    }

    public void setVirtualDisks(List<VsphereVDisk> vDisks) {
        this.virtualDisks = vDisks;
    }

    public List<VsphereVDisk> getVirtualDisks() {
        return virtualDisks;
    }

    public VsphereVsnapShot getVmSnapshot() {
        return vmSnapshot;
    }

    public void setVmSnapshot(VsphereVsnapShot vmSnapshot) {
        this.vmSnapshot = vmSnapshot;
    }

    /**
     * Returns all text added so far through appendToLastErrorMessage and
     * getUnResolvedDatastoresInformation, as ErrorMessages puts it together.
     */
    public String getLastErrorMessage() {
        return errorMessage.getErrorMessages();
    }

    /**
     * Adds to earlier text and never replaces it, so repeated calls pile up in the buffer.
     */
    public void appendToLastErrorMessage(String message) {
        errorMessage.appendErrorMessage(message);
    }

    public List<VsphereVNicAndNetworkInfo> getVirtualNicAndNetworks() {
        return virtualNicAndNetworks;
    }

    public void setVirtualNicAndNetworks(List<VsphereVNicAndNetworkInfo> nicsAndNetworks) {
        this.virtualNicAndNetworks = nicsAndNetworks;
    }

    public String getParentVmFolderId()
    {
        return parentVmFolderId;
    }

    public void setParentVmFolderId(String folderId)
    {
        parentVmFolderId = folderId;
    }

    public boolean isVmSnapshotFailed()
    {
        return vmSnapshotFailed;
    }

    public void setVmSnapshotFailed(boolean vmSnapshotFailed)
    {
        this.vmSnapshotFailed = vmSnapshotFailed;
    }

    public boolean isVadpFailed() {
        return vadpFailed;
    }

    public void setVadpFailed(boolean vadpFailed) {
        this.vadpFailed = vadpFailed;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    // Placeholder: raw device mapping disks are not detected.
    private boolean haveRDMDisk() {
        return false;
    }

    // Placeholder: physical raw device mapping disks are not detected.
    private boolean havePhysicalRDMDisk() {
        return false;
    }

    /**
     * Returns false for an empty list or for any datastore without storage info. Otherwise each
     * datastore must report isResolved, except one that is IA-mounted while skipIAMounts is set.
     * Example: datastore A is IA-mounted and unresolved, and datastore B is resolved. With
     * skipIAMounts true the result is true; with it false the same pair gives false.
     */
    private boolean isAllDatastoresResolved() {

        // An empty list fails at once, so a VM with no known datastores never becomes
        // snapshot-protectable.
        if (datastores.size() == 0) {
            return false;
        }

        for (DatastoreInfo datastoreInfo : datastores) {

            // The null test comes before the storage info is used in the next condition, so a
            // datastore with no storage info ends the check without an exception.
            if (datastoreInfo.getDatastoreStorgaeInfo() == null) {
                return false;
            } else if (!(datastoreInfo.getDatastoreStorgaeInfo().isIAMounted() && skipIAMounts) && !datastoreInfo.getDatastoreStorgaeInfo().isResolved()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Its only caller runs it after isAllDatastoresResolved succeeded, so each storage info here
     * is non-null. For each datastore that is not skipped, it marks the storage
     * snapshot-protectable, copies the storage's sub-policy name, type and subtype onto the
     * DatastoreInfo, and then copies them onto the VM. The VM fields are overwritten on each pass,
     * so after the loop they hold the last processed datastore's values. Example: ds1 has policy
     * P1 and ds2 has P2, in that order; the VM ends with P2.
     */
    private void setVmDatastoresProtectableBySnapshot() {
        for (DatastoreInfo datastoreInfo : datastores) {
            // Skipped datastores are not marked protectable and keep whatever sub-policy they had
            // before.
            if (datastoreInfo.getDatastoreStorgaeInfo().isIAMounted() && skipIAMounts) {
                continue;
            }
            datastoreInfo.getDatastoreStorgaeInfo().setProtectableBySnapshot(true);
            String name = datastoreInfo.getDatastoreStorgaeInfo().getSubPolicyName();
            String type = datastoreInfo.getDatastoreStorgaeInfo().getSubPolicyType();
            String subType = datastoreInfo.getDatastoreStorgaeInfo().getSubPolicySubType();
            datastoreInfo.setSubPolicyName(name);
            datastoreInfo.setSubPolicyType(type);
            datastoreInfo.setSubPolicySubType(subType);
            setSubPolicyName(datastoreInfo.getSubPolicyName());
            setSubPolicyType(datastoreInfo.getSubPolicyType());
            setSubPolicySubType(datastoreInfo.getSubPolicySubType());
        }
    }

    /**
     * Marks every datastore's storage CBT-protectable and stamps each DatastoreInfo with the given
     * name, the type "VMCOPY" and the given subtype. Unlike the snapshot path, there is no
     * IA-mount skip here, and the storage info's own sub-policy fields are left alone. It relies
     * on checkIfVmProtectableByCBT having checked that each storage info is non-null.
     */
    private void setVmDatastoresProtectableByCBT(String subPolicyName, String subPolicySubType) {
        for (DatastoreInfo datastoreInfo : datastores) {
            datastoreInfo.getDatastoreStorgaeInfo().setProtectableByCBT(true);
            datastoreInfo.setSubPolicyName(subPolicyName);
            datastoreInfo.setSubPolicyType("VMCOPY");
            datastoreInfo.setSubPolicySubType(subPolicySubType);
        }
    }

    /**
     * Can only set the flag to true; a failed check leaves an earlier result as it was. Since
     * haveRDMDisk always returns false, eligibility here rests on isAllDatastoresResolved alone.
     * The VM flag is set before the datastores are marked and the VM sub-policy is filled in.
     */
    public void checkIfVmProtectableBySnapshot() {

        if (isAllDatastoresResolved() && !haveRDMDisk()) {
            setProtectableBySnapshot(true);
            setVmDatastoresProtectableBySnapshot();
        }
    }

    /**
     * Needs storage info on every datastore but, unlike the snapshot check, does not need it to be
     * resolved, and it ignores skipIAMounts. Example: three datastores all have storage info and
     * two are unresolved; the VM still becomes CBT-protectable with sub-policy type "VMCOPY". If
     * one lacks storage info, nothing changes.
     */
    public void checkIfVmProtectableByCBT(String subPolicyName, String subPolicySubType) {

        // An empty datastore list returns before any state changes, so the CBT flag keeps its
        // previous value.
        if (havePhysicalRDMDisk() || datastores.size() == 0) {
            return;
        }

        // Every datastore needs storage information; a single one without it
        // makes the VM ineligible for CBT
        for (DatastoreInfo datastoreInfo : datastores) {
            if (datastoreInfo.getDatastoreStorgaeInfo() == null) {
                return;
            }
        }

        // Reached only when every datastore has storage info. The VM-level flag and sub-policy are
        // written before each datastore is stamped with the same name and subtype.
        setProtectableByCBT(true);
        setSubPolicyName(subPolicyName);
        setSubPolicyType("VMCOPY");
        setSubPolicySubType(subPolicySubType);
        setVmDatastoresProtectableByCBT(subPolicyName, subPolicySubType);
    }

    /**
     * Held as given and null until a caller sets it; no copy is made.
     */
    public Map<Integer,String> getVDiskDestinationMappings() {
        return vDiskDestinationMappings;
    }

    public void setVDiskDestinationMappings(Map<Integer,String> diskMappings) {
        vDiskDestinationMappings = diskMappings;
    }

    public String getVmx() {
		return vmx;
	}

	public void setVmx(String vmx) {
		this.vmx = vmx;
	}

	public String getVmxf() {
		return vmxf;
	}

	public void SetVmxf(String vmxf) {
		this.vmxf = vmxf;
	}

	public String getVmxBackup() {
		return vmxBackup;
	}

	public void setVmxBackup(String vmxBackup) {
		this.vmxBackup = vmxBackup;
	}

	public String getVmxfBackup() {
		return vmxfBackup;
	}


    public boolean isVmChangedFromLastProtection()
    {
        return isVmChangedFromLastProtection;
    }

    public void setVmChangedFromLastProtection(boolean isVmChangedFromLastProtection)
    {
        this.isVmChangedFromLastProtection = isVmChangedFromLastProtection;
    }

    public boolean isPartialProtection() {
        return partialProtection;
    }

    public void setPartialProtection(boolean partial) {
        partialProtection = partial;
    }

	public void SetVmxfBackup(String vmxfBackup) {
		this.vmxfBackup = vmxfBackup;
	}

	/**
     * hashCode
     */
    @Override
    public int hashCode()
    {
        return uuid == null ? super.hashCode() : uuid.hashCode();
    }

    /**
     * equals
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof SourceVmInfo))
        {
            return false;
        }

        if (obj == this)
        {
            return true;
        }

        SourceVmInfo rhs = (SourceVmInfo) obj;

        return this.uuid.equals(rhs.getUuid());
    }

    @Override
    public String toString()
    {
        // A VM named vm1 with uuid u-1 prints as "Name:vm1 Uuid:u-1"; a null field prints as
        // "null".
        StringBuilder sb = new StringBuilder();

        sb.append("Name:");
        sb.append(name);
        sb.append(" Uuid:");
        sb.append(uuid);
        return sb.toString();
    }

    /**
     * Joins the description of each datastore that is not skipped, with no separator added here.
     * Each controller entry in a datastore's text ends in ") ". A datastore with no controller
     * entries adds only "datastore:name", so the next datastore's text follows right after it.
     * Every included datastore must have storage info, as it does after a successful
     * isAllDatastoresResolved.
     */
    public String getResolvedDatastoresInformation() {
        StringBuilder message = new StringBuilder();

        for (DatastoreInfo datastoreInfo : datastores) {
            if (datastoreInfo.getDatastoreStorgaeInfo().isIAMounted() && skipIAMounts) {
                continue;
            }
            message.append(datastoreInfo.getResolvedDatastoresInformation());

        }

        return message.toString();
    }

    /**
     * A datastore adds text only when it is not selected for backup, lacks storage info or is
     * unresolved; a resolved, selected one adds an empty string. Each call also adds the same text
     * to that datastore's own buffer.
     */
    public String getUnResolvedDatastoresInformation() {
        StringBuilder message = new StringBuilder();

        if (datastores.size() == 0) {
            // An empty datastore list gives this single sentence instead of per-datastore text.
            message.append(" Failed to find any data stores for this vm.");
        } else {
            for (DatastoreInfo dsInfo : datastores) {
                message.append(dsInfo.getUnResolvedDatastoreInformation());
            }
        }

        String messageString = message.toString();
        // The text is added to the VM's buffer, and the whole buffer is returned, not just this
        // call's text. Calling twice returns the unresolved text twice.
        appendToLastErrorMessage(messageString);
        return getLastErrorMessage();
    }

    public String getCatalogicVmType() {
        return catalogicVmType;
    }

    public void setCatalogicVmType(String catalogicVmType) {
        this.catalogicVmType = catalogicVmType;
    }

    public String getSubPolicyName() {
        return subPolicyName;
    }

    public void setSubPolicyName(String subPolicyName) {
        this.subPolicyName = subPolicyName;
    }

    public String getSubPolicyType() {
        return subPolicyType;
    }

    public void setSubPolicyType(String subPolicyType) {
        this.subPolicyType = subPolicyType;
    }

    public String getSubPolicySubType() {
        return subPolicySubType;
    }

    public void setSubPolicySubType(String subPolicySubType) {
        this.subPolicySubType = subPolicySubType;
    }

    public boolean isDoNotCatalog() {
        return doNotCatalog;
    }

    public void setDoNotCatalog(boolean doNotCatalog) {
        this.doNotCatalog = doNotCatalog;
    }

    /**
     * Holds the state of one datastore: its name and MOR, storage resolution info, destination,
     * flags, sub-policy, mounted hosts and accumulated RDM size. Being static, it cannot see the
     * enclosing VM's skipIAMounts, so the IA-mount skipping is done only by the VM-level methods.
     */
    public static class DatastoreInfo {

        private final String datastoreName;
        private final String datastoreMOR;
        private DatastoreStorageInfo datastoreStorgaeInfo;
        private String metadataPath;
        private VsphereDatastore vsphereDatastore;
        private String url;
        private String vmsUrl;
        private boolean readOnly;
        private boolean notSelectedForBackup;
        /**
         * Volatile, so a reference set by one thread is seen by others; the other fields of this
         * class have no such guarantee.
         */
        private volatile DatastoreInfo destinationDatastore;
        private boolean cbtTarget;
        private ErrorMessages errorMessage = new ErrorMessages();
        private boolean cbtMappingFailed = false;
        private String subPolicyName;
        private String subPolicyType;
        private String subPolicySubType;
        private boolean doNotCatalog;
        private VadpBackupInfo.StorageProvider storageProvider;
        private String hostMor;
        /**
         * Host MOR strings this datastore is mounted on. getDestinationDatastore reads this set
         * from the destination object to decide whether a host can use it.
         */
        private Set<String> mountedHostMors = new HashSet<>();
        /**
         * Grows through addToRdmLunsSize and is added to the datastore capacity in
         * getSizeForVadpTarget; nothing resets it.
         */
        private long rdmLunsSize = 0;
        private boolean isDsChangedFromLastProtection;

        public DatastoreInfo(String datastoreName, String datastoreMOR) {
            this.datastoreName = datastoreName;
            this.datastoreMOR = datastoreMOR;
        }

        public String getDatastoreName() {
            return datastoreName;
        }

        public String getDatastoreMOR() {
            return datastoreMOR;
        }

        public String getMetadataPath() {
            return metadataPath;
        }

        public void setMetadataPath(String path) {
            this.metadataPath = path;
        }

        public void setDatastoreStorgaeInfo(DatastoreStorageInfo dsStorageInfo) {
            datastoreStorgaeInfo = dsStorageInfo;
        }

        public DatastoreStorageInfo getDatastoreStorgaeInfo() {
            return datastoreStorgaeInfo;
        }


        public VsphereDatastore getVsphereDatastore() {
            return vsphereDatastore;
        }

        public void setVsphereDatastore(VsphereDatastore datastore) {
            vsphereDatastore = datastore;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVmsUrl() {
            return vmsUrl;
        }

        public void setVmsUrl(String vmsUrl) {
            this.vmsUrl = vmsUrl;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        public boolean isNotSelectedForBackup() {
            return notSelectedForBackup;
        }

        public void setNotSelectedForBackup(boolean notSelected) {
            this.notSelectedForBackup = notSelected;
        }

        public DatastoreInfo getDestinationDatastore() {
            return destinationDatastore;
        }

        /**
         * Returns null when no destination is set. When mountOnAllHosts is true, or the
         * destination lists no mounted hosts, the destination is returned only if its mounted-host
         * set contains hostMor; otherwise it is returned unconditionally. Example with a
         * destination mounted on {h1,h2}: (h3,false) gives the destination, (h3,true) gives null,
         * and (h1,true) gives the destination. With an empty set, every call gives null.
         */
        public DatastoreInfo getDestinationDatastore(String hostMor, boolean mountOnAllHosts) {

            if (destinationDatastore == null) {
                return null;
            }

            Set<String> hostMors = destinationDatastore.getMountedHostMors();
            if (mountOnAllHosts || hostMors.size() == 0) {
                if (hostMors.contains(hostMor)) {
                    return destinationDatastore;
                } else {
                    return null;
                }
            } else {
                return destinationDatastore;
            }
        }

        public void setDestinationDatastore(DatastoreInfo datastore) {
            destinationDatastore = datastore;
        }

        /**
         * True only when storage info exists, lists at least one controller/volume, and every
         * listed volume reports isSnapshotted. Example: three volumes with one not snapshotted
         * gives false, and no volumes also gives false.
         */
        public boolean isProtected() {

            if (datastoreStorgaeInfo == null || datastoreStorgaeInfo.getControllerAndVolumes().size() == 0) {
                return false;
            }

            for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume : datastoreStorgaeInfo.getControllerAndVolumes()) {
                if (!ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
                    return false;
                }
            }
            return true;
        }

        public boolean isCbtTarget() {
            return cbtTarget;
        }

        public void setCbtTarget(boolean cbtTarget) {
            this.cbtTarget = cbtTarget;
        }

        public String getLastErrorMessage() {
            return errorMessage.getErrorMessages();
        }

        public void appendToLastErrorMessage(String message) {
            errorMessage.appendErrorMessage(message);
        }

        /**
         * Does nothing when storage info is missing or unresolved. Otherwise it marks the storage
         * snapshot-protectable and copies the storage's sub-policy name, type and subtype onto
         * this DatastoreInfo.
         */
        public void checkIfDatastoreProtectableBySnapshot() {

            if (datastoreStorgaeInfo == null || !datastoreStorgaeInfo.isResolved()) {
                // TODO update error message
            } else {
                datastoreStorgaeInfo.setProtectableBySnapshot(true);
                setSubPolicyName(datastoreStorgaeInfo.getSubPolicyName());
                setSubPolicyType(datastoreStorgaeInfo.getSubPolicyType());
                setSubPolicySubType(datastoreStorgaeInfo.getSubPolicySubType());
            }
        }

        /**
         * Acts only when storage info is present and isResolved is false. It then marks the
         * storage CBT-protectable and writes the given name, the type "VMCOPY" and the given
         * subtype onto the storage info, not onto this DatastoreInfo.
         */
        public void checkIfDatastoreProtectableByCBT(String subPolicyName, String subPolicySubType) {
            if (datastoreStorgaeInfo == null || datastoreStorgaeInfo.isResolved()) {
                // TODO update error message
            } else {
                datastoreStorgaeInfo.setProtectableByCBT(true);
                datastoreStorgaeInfo.setSubPolicyName(subPolicyName);
                datastoreStorgaeInfo.setSubPolicyType("VMCOPY");
                datastoreStorgaeInfo.setSubPolicySubType(subPolicySubType);
            }
        }

        /**
         * hashCode
         */
        @Override
        public int hashCode()
        {
            // Hashes the MOR so it agrees with equals; a null MOR falls back to the identity hash.
            return datastoreMOR == null ? super.hashCode() : datastoreMOR.hashCode();
        }

        /**
         * equals
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
            {
                return false;
            }

            if (!(obj instanceof DatastoreInfo))
            {
                return false;
            }

            if (obj == this)
            {
                return true;
            }

            DatastoreInfo rhs = (DatastoreInfo) obj;

            return this.datastoreMOR.equals(rhs.datastoreMOR);
        }

        @Override
        public String toString()
        {
            // A datastore ds1 with MOR m-7 prints as "datastore name:ds1 mor:m-7".
            StringBuilder sb = new StringBuilder();

            sb.append("datastore name:");
            sb.append(datastoreName);
            sb.append(" mor:");
            sb.append(datastoreMOR);

            return sb.toString();
        }

        /**
         * Expects non-null storage info. Example: ds1 with one controller c1, vServer v1 and
         * volume vol1 gives "datastore:ds1 (controller:c1 vServer:v1 volume:" followed by the name
         * returned by StringUtils.normalizeVolumeName and then ") ". The vServer part is left out
         * when it is null.
         */
        public String getResolvedDatastoresInformation() {
            StringBuilder message = new StringBuilder();

            message.append("datastore:");
            message.append(datastoreName);

            for (DatastoreStorageInfo.StorageControllerAndVolume ctrlAndVolume : datastoreStorgaeInfo.getControllerAndVolumes()) {
                String serverName = ctrlAndVolume.getServerName();
                VolumeInfo volInfo = ctrlAndVolume.getVolumeInfo();

                message.append(" (controller:");
                message.append(serverName);
                if (volInfo.getVServer() != null) {
                    message.append(" vServer:");
                    message.append(volInfo.getVServer());
                }
                message.append(" volume:");
                message.append(StringUtils.normalizeVolumeName(volInfo.getName()));
                message.append(") ");
            }

            return message.toString();
        }

        /**
         * Only the first matching case is reported: not selected for backup, then missing storage
         * info, then unresolved storage. Unresolved text is wrapped in parentheses and adds NFS
         * host and path, the VMFS partitions that lack matched storage, or an unknown-type note.
         * The text goes into this datastore's own buffer, and unlike the VM-level method only this
         * call's text is returned.
         */
        public String getUnResolvedDatastoreInformation() {
            StringBuilder message = new StringBuilder();

            // This case comes first, so an unselected datastore is reported as such even when its
            // storage info is missing or unresolved.
            if (notSelectedForBackup) {
                message.append(" Datastore " + datastoreName + " is not selected for backup");
            } else if (datastoreStorgaeInfo == null) {
                message.append(" Failed to get data store storage information for " + datastoreName);
            } else if (!datastoreStorgaeInfo.isResolved()) {
                message.append("(");
                message.append(" Failed to find a storage controller/volume for datastore:" + datastoreName);
                VsphereDatastoreStorage dsStorage = datastoreStorgaeInfo.getDatastoreStorage();
                // Uses the datastore type recorded in the vSphere storage description to pick
                // which details to add.
                if (dsStorage.getDatastoreType() == VsphereDatastoreStorage.DatastoreType.NFS) {
                    message.append(", Datastore type:NFS, Remote host: " + dsStorage.getRemoteHost());
                    message.append(", Remote path: " + dsStorage.getRemotePath());
                }
                else if (dsStorage.getDatastoreType() == VsphereDatastoreStorage.DatastoreType.VMFS) {
                    List<VsphereDatastoreStorage.DiskPartition> diskPartitions = dsStorage.getDiskPartitions();
                    for (VsphereDatastoreStorage.DiskPartition diskPartition : diskPartitions) {
                        // Lists only partitions whose disk name has no storage match. Example:
                        // partitions d1 and d2 where only d2 is unmatched produce one VMFS entry,
                        // for d2.
                        if (datastoreStorgaeInfo.getStorageForDisk(diskPartition.getDiskName()) == null) {
                            message.append(", Datastore type:VMFS, Disk partition: "+ diskPartition.getDiskName());
                            String vendor = diskPartition.getVendor();
                            message.append(", Storage vendor:"+ vendor);

                            // The serial number is added only when present; vendor is always
                            // added, even when it is null.
                            if (diskPartition.getLunSerialNumber() != null) {
                                String lunSerialNumber = diskPartition.getLunSerialNumber();
                                try {
                                    lunSerialNumber = diskPartition.getLunSerialNumber();
                                }
                                catch (Exception e) {
                                    // ignore the error
                                }

                                message.append(", LUN Serial Number: " + lunSerialNumber.toString());
                            }

                        }
                    }

                } else {
                    message.append("Not a known datastore type");
                }
                message.append(")");
            }

            String messageString = message.toString();
            appendToLastErrorMessage(messageString);
            return messageString;
        }

        public boolean isCbtMappingFailed() {
            return cbtMappingFailed;
        }

        public void setCbtMappingFailed(boolean cbtMappingFailed) {
            this.cbtMappingFailed = cbtMappingFailed;
        }

        public String getSubPolicyName() {
            return subPolicyName;
        }

        public void setSubPolicyName(String subPolicyName) {
            this.subPolicyName = subPolicyName;
        }

        public String getSubPolicyType() {
            return subPolicyType;
        }

        public void setSubPolicyType(String subPolicyType) {
            this.subPolicyType = subPolicyType;
        }

        public String getSubPolicySubType() {
            return subPolicySubType;
        }

        public void setSubPolicySubType(String subPolicySubType) {
            this.subPolicySubType = subPolicySubType;
        }

        public boolean isDoNotCatalog() {
            return doNotCatalog;
        }

        public void setDoNotCatalog(boolean doNotCatalog) {
            this.doNotCatalog = doNotCatalog;
        }

        public VadpBackupInfo.StorageProvider getStorageProvider() {
            return storageProvider;
        }

        public void setStorageProvider(VadpBackupInfo.StorageProvider provider) {
            this.storageProvider = provider;
        }

        public String getHostMor() {
            return hostMor;
        }

        public void setHostMor(String mor) {
            this.hostMor = mor;
        }

        /**
         * The set ignores repeated MORs, so adding the same host twice has no effect.
         */
        public void addToMountedHostMors(String mor) {
            mountedHostMors.add(mor);
        }

        public Set<String> getMountedHostMors() {
            return mountedHostMors;
        }

        public long getRdmLunsSize() {
            return rdmLunsSize;
        }

        /**
         * Adds to the running total; callers add each RDM LUN's size once.
         */
        public void addToRdmLunsSize(long size) {
            this.rdmLunsSize += size;
        }
        
        /**
         * Throws XSBException when no vSphere datastore has been set. Otherwise it adds the
         * capacity from the datastore summary to the accumulated RDM LUN size and logs both values
         * converted by ByteConversionUtil. Example: a capacity of 500 bytes plus 100 bytes of RDM
         * LUNs returns 600.
         */
        public long getSizeForVadpTarget() {
            if (this.vsphereDatastore == null) {
                throw new XSBException();
            }
            long dsSize = this.vsphereDatastore.getSummary().getCapacity();
            long totalSize = dsSize + this.rdmLunsSize;
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SIZE_SOURCE_SIZE_VRDM, 
                    new Object[] {ByteConversionUtil.byteToSize(dsSize, 2), ByteConversionUtil.byteToSize(this.rdmLunsSize, 2)});
            return totalSize;
        }

        public boolean isDsChangedFromLastProtection()
        {
            return isDsChangedFromLastProtection;
        }

        public void setChangedDsFromLastProtection(boolean isDsChangedFromLastProtection)
        {
            this.isDsChangedFromLastProtection = isDsChangedFromLastProtection;
        }
    }

    public boolean isSkipIAMounts() {
        return skipIAMounts;
    }

    /**
     * Set this before running the resolution, snapshot-marking and resolved-description methods,
     * since each of them reads the flag when called.
     */
    public void setSkipIAMounts(boolean skipIAMounts) {
        this.skipIAMounts = skipIAMounts;
    }

	public String getVmSnapshotManifestFile() {
		return vmSnapshotManifestFile;
	}

	public void setVmSnapshotManifestFile(String manifestFile) {
		this.vmSnapshotManifestFile = manifestFile;
	}

    public String getPreSnap() {
        return preSnap;
    }

    public void setPreSnap(String preSnap) {
        this.preSnap = preSnap;
    }

    public String getPostSnap() {
        return postSnap;
    }

    public void setPostSnap(String postSnap) {
        this.postSnap = postSnap;
    }

    public String getPreGuestSnapIdentityUsername() {
        return preGuestSnapIdentityUsername;
    }

    public void setPreGuestSnapIdentityUsername(String preGuestSnapIdentityUsername) {
        this.preGuestSnapIdentityUsername = preGuestSnapIdentityUsername;
    }

    public String getPreGuestSnapScriptHref() {
        return preGuestSnapScriptHref;
    }

    public void setPreGuestSnapScriptHref(String preGuestSnapScriptHref) {
        this.preGuestSnapScriptHref = preGuestSnapScriptHref;
    }

    public List<String> getPreGuestSnapArgs() {
        return preGuestSnapArgs;
    }

    public void setPreGuestSnapArgs(List<String> preGuestSnapArgs) {
        this.preGuestSnapArgs = preGuestSnapArgs;
    }

    public String getPreGuestSnapIdentityHref() {
        return preGuestSnapIdentityHref;
    }

    public void setPreGuestSnapIdentityHref(String preGuestSnapIdentityHref) {
        this.preGuestSnapIdentityHref = preGuestSnapIdentityHref;
    }

    public String getPostGuestSnapIdentityUsername() {
        return postGuestSnapIdentityUsername;
    }

    public void setPostGuestSnapIdentityUsername(String postGuestSnapIdentityUsername) {
        this.postGuestSnapIdentityUsername = postGuestSnapIdentityUsername;
    }

    public String getPostGuestSnapScriptHref() {
        return postGuestSnapScriptHref;
    }

    public void setPostGuestSnapScriptHref(String postGuestSnapScriptHref) {
        this.postGuestSnapScriptHref = postGuestSnapScriptHref;
    }

    public List<String> getPostGuestSnapArgs() {
        return postGuestSnapArgs;
    }

    public void setPostGuestSnapArgs(List<String> postGuestSnapArgs) {
        this.postGuestSnapArgs = postGuestSnapArgs;
    }

    public String getPostGuestSnapIdentityHref() {
        return postGuestSnapIdentityHref;
    }

    public void setPostGuestSnapIdentityHref(String postGuestSnapIdentityHref) {
        this.postGuestSnapIdentityHref = postGuestSnapIdentityHref;
    }

	/**
	 * A boxed Boolean, so null (never set) stays distinct from an explicit false.
	 */
	public Boolean getContinueScriptsOnError() {
        return continueScriptsOnError;
    }

    public void setContinueScriptsOnError(Boolean continueScriptsOnError) {
        this.continueScriptsOnError = continueScriptsOnError;
    }

    public boolean isVmSnapshotDeleteFailed() {
        return vmSnapshotDeleteFailed;
    }

    public void setVmSnapshotDeleteFailed(boolean vmSnapshotDeleteFailed) {
        this.vmSnapshotDeleteFailed = vmSnapshotDeleteFailed;
    }

    /**
     * The VM's own host MOR, held apart from the hostMor kept on each DatastoreInfo.
     */
    public String getHostMor() {
        return hostMor;
    }

    public void setHostMor(String hostMor) {
        this.hostMor = hostMor;
    }
}
