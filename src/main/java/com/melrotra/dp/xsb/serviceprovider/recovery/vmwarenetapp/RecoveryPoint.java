/*
 * Models a catalog recovery point: its identity (URI and UUID), the per-volume snapshots it holds,
 * and, for each snapshot, the copies (targets) it can be restored from and the state of the volume
 * clone once it is mounted. RecoveryPoint links itself to the job's datastores by comparing its
 * URI with each datastore's recovery point URI in the VMwareNetAppJobContext. It also picks out
 * its snapshots by volume identity or by NFS/VMFS type. Snapshot, Mounted and Target hold storage
 * objects only as string keys and resolve them through a StorageContext on each call, so that
 * context must contain the keys that were stored. Target works out its copy kind and destination
 * from a catalog copy mapping and falls back to the source snapshot's identity when no mapping
 * matches.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageIscsiTarget;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok generates accessors only for fields that have no explicit method of the same name here,
 * such as snapshots, isTemporary and protectionTime.
 */
@Getter
@Setter
public class RecoveryPoint
{
    private final static Logger logger = LoggerFactory.getLogger(RecoveryPoint.class);

    /**
     * The URI this recovery point was built from. getEsxHost and getDatastores compare it
     * case-insensitively with datastore recovery point URIs.
     */
    private String uri;
    /**
     * Identifier taken from the catalog. When it was never set, getUuid derives it from uri.
     */
    private String uuid;
    /**
     * Snapshots in this recovery point. The one-argument constructor leaves this null, so it must
     * be set before getSnapshotsByVolumes, getNfsSnapshots or getVmfsSnapshots iterate it.
     */
    private List<Snapshot> snapshots;
    private boolean isTemporary;
    /**
     * Protection time copied from the catalog recovery point in the three-argument constructor.
     */
    private Long protectionTime;

    /**
     * Returns the text after the last '/' with any '?' query suffix cut off, or "" for a null URI.
     * For example, "/rp/abc123?x=1" becomes "abc123?x=1" after the slash step and "abc123" after
     * the '?' step. A string with neither character is returned unchanged.
     */
    public static String getRecoveryPointIdFromUri(String rpUri)
    {
        String rpId = "";
        if (rpUri != null)
        {
            rpId = rpUri;

            // The last path segment is taken first, so the '?' search below runs only within that
            // segment.
            int index = rpId.lastIndexOf('/');
            if (index != -1)
            {
                rpId = rpId.substring(index + 1);
            }

            index = rpId.lastIndexOf('?');
            if (index != -1)
            {
                rpId = rpId.substring(0, index);
            }
        }

        return rpId;
    }

    /**
     * Sets only the URI. The uuid is derived lazily and snapshots stays null until a setter fills
     * it.
     */
    public RecoveryPoint(String uri)
    {
        setUri(uri);
    }

    /**
     * catalogRP must not be null because its id and protection time are read directly. isTemporary
     * keeps its default of false.
     */
    public RecoveryPoint(String recoveryPoint, Catalog.RecoveryPoint catalogRP, List<Snapshot> snapshots)
    {
        setUri(recoveryPoint);
        setUuid(catalogRP.getId());
        setSnapshots(snapshots);
        setProtectionTime(catalogRP.getProtectionTime());
    }

    /**
     * Private, so uri can only be set by the constructors. Because a method with this name exists,
     * Lombok does not generate a public setter for uri.
     */
    private void setUri(String uri)
    {
        this.uri = uri;
    }

    /**
     * The first call with no uuid caches the id parsed from uri. Later calls return that cached
     * value even if setUuid was never called.
     */
    public String getUuid()
    {
        if (uuid == null)
        {
            // Use uri as backup in case uuid wasn't initialized in the first place
            uuid = getRecoveryPointIdFromUri(uri);
        }
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    /**
     * Builds a map from snapshot URI to snapshot for the snapshots that match any of the given
     * volumes. Each snapshot is added at most once, by the first volume that matches. Duplicate
     * snapshot URIs collapse into a single entry, and an empty volume list yields an empty map.
     */
    public Map<String, Snapshot> getSnapshotsByVolumes(List<Volume> volumes)
    {
        Map<String, Snapshot> map = new HashMap<>();

        for (Snapshot snapshot : snapshots)
        {
            for (Volume volume : volumes)
            {
                // Full match: the volume's storage id, storage type and storage volume id must all
                // be non-null and equal to the snapshot's values, ignoring case.
                if ((volume.getStorageId() != null) && (volume.getStorageType() != null) && (volume.getStorageVolumeId() != null) &&
                        (volume.getStorageId().equalsIgnoreCase(snapshot.getStorageId())) &&
                        (volume.getStorageType().equalsIgnoreCase(snapshot.getStorageType())) &&
                        (volume.getStorageVolumeId().equalsIgnoreCase(snapshot.getVolumeId())))
                {
                    map.put(snapshot.getUri(), snapshot);
                    // Stops checking further volumes once this snapshot has been mapped.
                    break;
                }

                // A volume without a storage id matches on volume id alone. For example,
                // storageVolumeId "V1" matches a snapshot whose volumeId is "v1".
                if ((volume.getStorageVolumeId() != null) && (volume.getStorageId() == null) &&
                        (volume.getStorageVolumeId().equalsIgnoreCase(snapshot.getVolumeId())))
                {
                    map.put(snapshot.getUri(), snapshot);
                    break;
                }

                // A volume without a storage id can also match on volume name, ignoring case. This
                // rule is tried only when the id rule above did not match.
                if ((volume.getName() != null) && (volume.getStorageId() == null) &&
                        (volume.getName().equalsIgnoreCase(snapshot.getVolumeName())))
                {
                    map.put(snapshot.getUri(), snapshot);
                    break;
                }
            }
        }

        return map;
    }

    /**
     * Returns a new list, in snapshot order, of the snapshots typed NFS. Snapshots with no type
     * appear in neither this list nor the VMFS list.
     */
    public List<Snapshot> getNfsSnapshots()
    {
        List<Snapshot> nfsSnapshots = new ArrayList<>();

        for (Snapshot snapshot : snapshots)
        {
            if (snapshot.isNfs())
            {
                nfsSnapshots.add(snapshot);
            }
        }

        return nfsSnapshots;
    }

    /**
     * Returns a new list, in snapshot order, of the snapshots typed VMFS.
     */
    public List<Snapshot> getVmfsSnapshots()
    {
        List<Snapshot> vmfsSnapshots = new ArrayList<>();

        for (Snapshot snapshot : snapshots)
        {
            if (snapshot.isVmfs())
            {
                vmfsSnapshots.add(snapshot);
            }
        }

        return vmfsSnapshots;
    }

    /**
     * Returns the ESX host of the target of the first job datastore whose recovery point URI
     * matches this one. If no datastore matches, an error is logged and VMwareNetAppJobException
     * is thrown, so callers never get null from this method.
     */
    public EsxHost getEsxHost(VMwareNetAppJobContext vnajc)
    {
        for (Datastore ds : vnajc.getDatastores())
        {
            if (ds.getRecoveryPointUri().equalsIgnoreCase(getUri()))
            {
                return ds.getTarget().getEsxHost(vnajc);
            }
        }

        LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_NETAPP_GETRECOVERYPNT_ESX));
        throw new VMwareNetAppJobException();
    }

    /**
     * Collects every job datastore whose recovery point URI matches this one, ignoring case. The
     * list is empty when none match.
     */
    public List<Datastore> getDatastores(VMwareNetAppJobContext vnajc)
    {
        List<Datastore> datastores = new ArrayList<>();

        for (Datastore ds : vnajc.getDatastores())
        {
            if (ds.getRecoveryPointUri().equalsIgnoreCase(getUri()))
            {
                datastores.add(ds);
            }
        }

        return datastores;
    }

    /**
     * One storage snapshot inside the recovery point. It is registered with the job context as a
     * dependent keyed by its URI, and carries the candidate restore targets plus the chosen target
     * and mount state.
     */
    @Getter
    @Setter
    public static class Snapshot implements VMwareNetAppJobContext.Dependent
    {
        public enum Type
        {NFS, VMFS}

        private String uri;
        private String name;
        private String time;
        private Type type;
        /**
         * Holds the volume name. It is exposed as getVolumeName/setVolumeName, so Lombok accessors
         * are suppressed for it.
         */
        @Getter(AccessLevel.NONE)
        @Setter(AccessLevel.NONE)
        private String volume;
        private String volumeId;
        private String storageType;
        private String storageVolumeType;
        private String storageId;
        private String storageServerId;
        /**
         * Target selected for restore, chosen from possibleTargets or set separately.
         */
        private Target target;
        /**
         * Candidate copies added through addPossibleTarget, in insertion order and without
         * removing duplicates.
         */
        private List<Target> possibleTargets = new ArrayList<>();
        /**
         * Clone state once the snapshot has been mounted. It stays null until it is set.
         */
        private Mounted mounted;
        private boolean isProdVolumeDismounted;
        /**
         * Keys used to look up storage objects in a StorageContext. They are filled by the key
         * setters or by setStorage, setStorageServer and setStorageVolume.
         */
        private String storageKey;
        private String storageServerKey;
        private String storageVolumeKey;
        private Set<String> diskNames = new HashSet<>();
        private Set<String> diskDeviceNames = new HashSet<>();

        /**
         * Creates a snapshot with only a URI. Its type stays null, so both isNfs and isVmfs return
         * false.
         */
        public Snapshot(String uri)
        {
            setUri(uri);
        }

        /**
         * volume may be null. In that case the storage volume type and the NFS/VMFS type are left
         * unset, and the volume name comes only from the catalog.
         */
        public Snapshot(Catalog.Snapshot catalogSnapshot, Volume volume)
        {
            setUri(catalogSnapshot.getSelfLink());
            setName(catalogSnapshot.getName());

            String volumeName = catalogSnapshot.getVolumeName();
            // The catalog's volume name takes priority. The volume's name is used only when the
            // catalog has none.
            if (volumeName == null)
            {
                if (volume != null)
                {
                    volumeName = volume.getName();
                }
            }
            setVolumeName(volumeName);

            setVolumeId(catalogSnapshot.getVolumeId());
            setStorageType(catalogSnapshot.getStorageType());
            if (volume != null)
                setStorageVolumeType(volume.getStorageVolumeType());
            setStorageId(catalogSnapshot.getStorageId());
            setStorageServerId(catalogSnapshot.getStorageServerId());

            if (volume != null)
            {
                // A file volume is treated as NFS. Any other volume is treated as VMFS.
                if (volume.isFile())
                {
                    setType(Type.NFS);
                }
                else
                {
                    setType(Type.VMFS);
                }
            }

            isProdVolumeDismounted = false;
        }

        private void setUri(String uri)
        {
            this.uri = uri;
        }

        public void setType(Type type)
        {
            this.type = type;
        }

        public Type getType()
        {
            return type;
        }

        public boolean isNfs()
        {
            return (type != null) && (type == Type.NFS);
        }

        public boolean isVmfs()
        {
            return (type != null) && (type == Type.VMFS);
        }

        public String getVolumeName()
        {
            return volume;
        }

        public void setVolumeName(String volumeName)
        {
            this.volume = volumeName;
        }

        public String getVolumeId()
        {
            return volumeId;
        }

        public void setVolumeId(String volumeId)
        {
            this.volumeId = volumeId;
        }

        public String getStorageType()
        {
            return storageType;
        }

        public void setStorageType(String storageType)
        {
            this.storageType = storageType;
        }

        public String getStorageVolumeType()
        {
            return storageVolumeType;
        }

        public void setStorageVolumeType(String storageVolumeType)
        {
            this.storageVolumeType = storageVolumeType;
        }

        public String getStorageId()
        {
            return storageId;
        }

        public void setStorageId(String storageId)
        {
            this.storageId = storageId;
        }

        public String getStorageServerId()
        {
            return storageServerId;
        }

        public void setStorageServerId(String storageServerId)
        {
            this.storageServerId = storageServerId;
        }

        /**
         * Resolves storageKey through the context on each call, so the result follows the
         * context's current contents.
         */
        public Storage getStorage(StorageContext sc)
        {
            return sc.getStorage(storageKey);
        }

        public StorageServer getStorageServer(StorageContext sc)
        {
            return sc.getStorageServer(storageServerKey);
        }

        public String getStorageKey()
        {
            return storageKey;
        }

        public void setStorageKey(String storageKey)
        {
            this.storageKey = storageKey;
        }

        /**
         * Stores only the storage's key, not the object. Passing null throws a
         * NullPointerException.
         */
        public void setStorage(Storage storage)
        {
            this.storageKey = storage.getKey();
        }

        public String getStorageServerKey()
        {
            return storageServerKey;
        }

        public void setStorageServerKey(String storageServerKey)
        {
            this.storageServerKey = storageServerKey;
        }

        public void setStorageServer(StorageServer server)
        {
            this.storageServerKey = server.getKey();
        }

        public StorageVolume getStorageVolume(StorageContext sc)
        {
            return sc.getStorageVolume(storageVolumeKey);
        }

        /**
         * Resolves the storage volume by key and returns its id, or null when the key is unset or
         * not present in the context.
         */
        public String getstorageVolumeId(StorageContext sc)
        {
            StorageVolume volume = getStorageVolume(sc);
            if (volume != null)
            {
                return volume.getId();
            }

            return null;
        }

        public String getStorageVolumeKey()
        {
            return storageVolumeKey;
        }

        public void setStorageVolumeKey(String storageVolumeKey)
        {
            this.storageVolumeKey = storageVolumeKey;
        }

        public void setStorageVolume(StorageVolume volume)
        {
            this.storageVolumeKey = volume.getKey();
        }

        /**
         * The name fallback compares names ignoring case and takes the first match in the
         * context's iteration order. It returns null when neither the key nor the name finds a
         * volume.
         */
        public StorageVolume getProdVolume(StorageContext sc)
        {
            // Look up the volume by its key; if not found, fall back to a lookup by the production volume name.
            String prodVolumeName = getVolumeName();
            String prodVolumeKey = getStorageVolumeKey();
            StorageVolume sv = getStorageVolume(sc);
            if (sv == null)
            {
                for (StorageVolume svc : sc.getStorageVolumes())
                {
                    if (svc.getName().equalsIgnoreCase(prodVolumeName))
                    {
                        sv = svc;
                        break;
                    }
                }
            }

            return sv;
        }

        /**
         * Set to false by the catalog constructor and changed only through
         * setProdVolumeDismounted.
         */
        public boolean isProdVolumeDismounted()
        {
            return isProdVolumeDismounted;
        }

        public void setProdVolumeDismounted(boolean isProdVolumeDismounted)
        {
            this.isProdVolumeDismounted = isProdVolumeDismounted;
        }

        public void addDiskName(String diskName)
        {
            diskNames.add(diskName);
        }

        public Set<String> getDiskNames()
        {
            return diskNames;
        }

        public void setDiskNames(Set<String> diskNames)
        {
            this.diskNames = diskNames;
        }

        public void addDiskDeviceName(String diskDeviceName)
        {
            diskDeviceNames.add(diskDeviceName);
        }

        public Set<String> getDiskDeviceNames()
        {
            return diskDeviceNames;
        }

        public void setDiskDeviceNames(Set<String> diskDeviceNames)
        {
            this.diskDeviceNames = diskDeviceNames;
        }

        /**
         * Because the dependency key is the URI, two snapshots with the same URI register under
         * the same key in the job context.
         */
        @Override
        public void addDependency(VMwareNetAppJobContext vjc)
        {
            // Register the snapshot as a dependent without any dependencies
            vjc.addDependency(getDependencyKey(), new HashSet<>(), null);
        }

        public String getDependencyKey()
        {
            return getUri();
        }

        /*
         * Checks whether this snapshot is used by any datastore of the job.
         * Snapshots are compared by their URIs.
         */
        public boolean isDatastoreSnapshot(VMwareNetAppJobContext vnajc)
        {
            // Loop through all the datastores attached to the job
            for (Datastore datastore : vnajc.getDatastores())
            {
                // Each datastore works out its own snapshot map from the job context, so the check
                // sees each datastore's current snapshots.
                Map<String, Snapshot> dsSnapshots = datastore.getSnapshots(vnajc);

                for (Snapshot dsSnapshot : dsSnapshots.values())
                {
                    // Unlike the datastore URI checks in RecoveryPoint, this comparison is
                    // case-sensitive.
                    if (this.getUri().equals(dsSnapshot.getUri()))
                    {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Logs the target's cached copy type string and identity, using empty text for null
         * fields, then appends the target. Only the no-argument getCopyTypeStr is read here, so
         * the log shows "" when that string was never set.
         */
        public void addPossibleTarget(Target target)
        {
            String copyType = target.getCopyTypeStr();
            String logMsg = String.format("Add (%s) copy for dest (%s) snapshotId (%s) of %s volume (%s) as possible target.",
                    null != copyType ? copyType : "", null != target.getName() ? target.getName() : "",
                    null != target.getSnapshotId() ? target.getSnapshotId() : "",
                    null != target.getStorageType() ? target.getStorageType() : "",
                    null != target.getVolumeName() ? target.getVolumeName() : "");
            LogUtil.jobLog(logger, logMsg);
            possibleTargets.add(target);
        }

        /**
         * State of a writable clone made from the snapshot when it is mounted. It tracks the clone
         * volume by name, id and key, the LUNs and disks exposed from it, the private iSCSI
         * targets, and the NFS/CIFS access paths.
         */
        public static class Mounted
        {
            private String volumeClone;
            private String volumeCloneId;
            private String volumeCloneKey;
            private Set<String> lunIds = new HashSet<>();
            private Set<String> diskNames = new HashSet<>();
            private Set<String> diskDeviceNames = new HashSet<>();
            private Map<String, IscsiTarget> privateIscsiTargets = new HashMap<>();
            private List<String> nfsServerIPs;
            private String nfsPath;
            private String cifsShare;
            private String cifsPath;
            private String storageVolumeType;
            private boolean isSplit;
            /**
             * Set through setRemoved to show that the clone has already been removed.
             */
            private boolean isRemoved = false; // Whether the mounted volume has been removed

            public Mounted()
            {
                super();
            }

            /**
             * Copies the clone volume's name, id, key and storage volume type. The StorageVolume
             * object itself is not kept.
             */
            public Mounted(StorageVolume volumeClone)
            {
                super();
                setVolumeClone(volumeClone.getName());
                setVolumeCloneId(volumeClone.getId());
                setVolumeCloneKey(volumeClone.getKey());
                setStorageVolumeType(volumeClone.getStorageVolumeType());
            }

            public String getVolumeClone()
            {
                return volumeClone;
            }

            public void setVolumeClone(String volumeClone)
            {
                this.volumeClone = volumeClone;
            }

            public String getVolumeCloneId()
            {
                return volumeCloneId;
            }

            public void setVolumeCloneId(String volumeCloneId)
            {
                this.volumeCloneId = volumeCloneId;
            }

            public String getVolumeCloneKey()
            {
                return volumeCloneKey;
            }

            public void setVolumeCloneKey(String volumeCloneKey)
            {
                this.volumeCloneKey = volumeCloneKey;
            }

            /**
             * Looks up the clone by key first. If that fails, it scans the context's volumes for
             * the first name equal to volumeClone, ignoring case, and returns null when neither
             * lookup finds one.
             */
            public StorageVolume getVolumeClone(StorageContext sc)
            {
                StorageVolume sv = sc.getStorageVolume(volumeCloneKey);
                if (sv == null)
                {
                    for (StorageVolume svc : sc.getStorageVolumes())
                    {
                        if (svc.getName().equalsIgnoreCase(volumeClone))
                        {
                            sv = svc;
                            break;
                        }
                    }
                }

                return sv;
            }

            public Set<String> getLunIds()
            {
                return lunIds;
            }

            public void setLunIds(Set<String> lunIds)
            {
                this.lunIds = lunIds;
            }

            /**
             * Records the LUN id and, when the LUN has a private iSCSI target, registers that
             * target as well. A repeated LUN id leaves the set unchanged.
             */
            public void addLun(StorageLun lun)
            {
                lunIds.add(lun.getLunId());

                StorageIscsiTarget iscsiTarget = lun.getPrivateIscsiTarget();
                if (iscsiTarget != null)
                {
                    addPrivateIscsiTarget(iscsiTarget);
                }
            }

            public void addDiskName(String diskName)
            {
                diskNames.add(diskName);
            }

            public Set<String> getDiskNames()
            {
                return diskNames;
            }

            public void setDiskNames(Set<String> diskNames)
            {
                this.diskNames = diskNames;
            }

            public void addDiskDeviceName(String diskDeviceName)
            {
                diskDeviceNames.add(diskDeviceName);
            }

            public Set<String> getDiskDeviceNames()
            {
                return diskDeviceNames;
            }

            public void setDiskDeviceNames(Set<String> diskDeviceNames)
            {
                this.diskDeviceNames = diskDeviceNames;
            }

            /**
             * Wraps the storage target in an IscsiTarget keyed by the target's key, so adding the
             * same key again replaces the earlier entry.
             */
            public void addPrivateIscsiTarget(StorageIscsiTarget iscsiTarget)
            {
                privateIscsiTargets.put(iscsiTarget.getKey(), new IscsiTarget(iscsiTarget));
            }

            public Map<String, IscsiTarget> getPrivateIscsiTargets()
            {
                return privateIscsiTargets;
            }

            public void setPrivateIscsiTargets(Map<String, IscsiTarget> privateIscsiTargets)
            {
                this.privateIscsiTargets = privateIscsiTargets;
            }

            public List<String> getNfsServerIPs()
            {
                return nfsServerIPs;
            }

            public void setNfsServerIPs(List<String> nfsServerIPs)
            {
                this.nfsServerIPs = nfsServerIPs;
            }

            public String getNfsPath()
            {
                return nfsPath;
            }

            public void setNfsPath(String nfsPath)
            {
                this.nfsPath = nfsPath;
            }

            public String getCifsShare()
            {
                return cifsShare;
            }

            public void setCifsShare(String cifsShare)
            {
                this.cifsShare = cifsShare;
            }

            public String getCifsPath()
            {
                return cifsPath;
            }

            public void setCifsPath(String cifsPath)
            {
                this.cifsPath = cifsPath;
            }

            public String getStorageVolumeType()
            {
                return storageVolumeType;
            }

            public void setStorageVolumeType(String storageVolumeType)
            {
                this.storageVolumeType = storageVolumeType;
            }

            public boolean isSplit()
            {
                return isSplit;
            }

            public void setSplit(boolean isSplit)
            {
                this.isSplit = isSplit;
            }

            public boolean isRemoved()
            {
                return isRemoved;
            }

            public void setRemoved(boolean isRemoved)
            {
                this.isRemoved = isRemoved;
            }
        }

        /**
         * A copy of a snapshot that a restore can use: the primary snapshot itself, or a mirror,
         * vault or offload copy described by a catalog copy mapping.
         */
        @Getter
        @Setter
        public static class Target
        {
            public enum CopyType
            {PRIMARY, MIRROR, VAULT, OFFLOAD}

            private String name;
            private String versionId;
            /**
             * Holds the volume name and is exposed as getVolumeName/setVolumeName.
             */
            @Getter(AccessLevel.NONE)
            @Setter(AccessLevel.NONE)
            private String volume;
            private String volumeId;
            private String storageType;
            private String storageVolumeType;
            private String storageId;
            private String storageServerId;
            private String storageKey;
            private String storageServerKey;
            private String storageVolumeKey;
            private String storageSnapshotKey;
            private CopyType copyType;
            /**
             * Display text for the copy type. It is set by setCopyType(ems, String) or
             * setCopyTypeStr, and otherwise computed and cached by getCopyTypeStr(ems).
             */
            private String copyTypeStr;
            private boolean isTemporary;
            private String offloadTarget;
            /**
             * True only when the catalog copy type was SAFEGUARD. getCopyTypeStr(ems) reads it to
             * label a PRIMARY copy.
             */
            @Getter(AccessLevel.NONE)
            @Setter(AccessLevel.NONE)
            private boolean safeguarded;

            public Target()
            {
                super();
            }

            /**
             * Builds the target from the catalog copy mapping whose source matches the snapshot's
             * volume and storage server. When catalogCopy is null or no mapping matches, the
             * target describes the snapshot itself as a primary copy. catalogSnapshot must not be
             * null, because its snapshot id is read in both cases.
             */
            public Target(Snapshot snapshot, Catalog.Snapshot catalogSnapshot, Catalog.Copy catalogCopy, EnumMessageSource ems)
            {
                super();

                Catalog.Copy.Mapping copyMapping = null;
                Catalog.Copy.Mapping.MappingItem destinataion = null;

                if (catalogCopy != null)
                {
                    // The loop does not stop at a match, so when several mappings match, the last
                    // one in the list supplies the destination.
                    for (Catalog.Copy.Mapping mapping : catalogCopy.getMappings())
                    {
                        Catalog.Copy.Mapping.MappingItem source = mapping.getSource();

                        if (Util.isSameVolume(source.getVolumeName(), source.getVolumePk(), snapshot.getVolumeName(), snapshot.getVolumeId()) &&
                                Util.isSameStorageServer(source.getNodeId(), catalogSnapshot.getStorageServerId(source), snapshot.getStorageId(),
                                        snapshot.getStorageServerId()))
                        {
                            destinataion = mapping.getDestination();
                            copyMapping = mapping;
                        }
                    }
                }

                if (destinataion != null)
                {
                    this.setName(destinataion.getSnapshotName());
                    // The version id comes from the matching mapping. The catalog snapshot id
                    // fallback below applies only when this leaves it null.
                    this.setVersionId(copyMapping.getSnapshotVersionUuid());

                    String volumeName = destinataion.getVolumeName();
                    if (volumeName == null)
                    {
                        volumeName = snapshot.getVolumeName();
                    }
                    setVolumeName(volumeName);

                    // The catalog snapshot resolves the destination's volume id and storage server
                    // id. The node id becomes the storage id.
                    setVolumeId(catalogSnapshot.getVolumeId(destinataion));
                    setStorageId(destinataion.getNodeId());
                    setStorageServerId(catalogSnapshot.getStorageServerId(destinataion));
                    // The sub-policy type names the copy kind, for example VAULT. See
                    // setCopyType(EnumMessageSource, String) for the recognised values.
                    setCopyType(ems, catalogCopy.getSubPolicyType());
                    setOffloadTarget(catalogCopy.getOffloadTarget());
                }
                else
                {
                    this.setName(snapshot.getName());

                    setVolumeName(snapshot.getVolumeName());
                    setVolumeId(snapshot.getVolumeId());

                    setStorageId(snapshot.getStorageId());
                    setStorageServerId(snapshot.getStorageServerId());

                    // With no mapping, the target is the snapshot itself, so it is labelled as a
                    // plain primary snapshot with no offload target.
                    setCopyType(ems, "SNAPSHOT");
                    setOffloadTarget("");
                }

                // Fall back to the catalog snapshot's id when no version id was set from the copy mapping
                if (null != catalogSnapshot.getSnapshotId() && null == this.getVersionId())
                {
                    this.setVersionId(catalogSnapshot.getSnapshotId());
                }

                // Storage type and storage volume type always come from the source snapshot,
                // whichever branch ran above.
                setStorageType(snapshot.getStorageType());
                setStorageVolumeType(snapshot.getStorageVolumeType());
            }

            public String getVolumeName()
            {
                return volume;
            }

            public void setVolumeName(String volumeName)
            {
                this.volume = volumeName;
            }

            public boolean isPrimary()
            {
                return copyType == CopyType.PRIMARY;
            }

            public boolean isVault()
            {
                return copyType == CopyType.VAULT;
            }

            public boolean isMirror()
            {
                return copyType == CopyType.MIRROR;
            }

            public boolean isOffload()
            {
                return copyType == CopyType.OFFLOAD;
            }

            public void setCopyType(CopyType copyType)
            {
                this.copyType = copyType;
            }

            /**
             * Returns the cached string when present. Otherwise it builds a localized label from
             * copyType, caches it in copyTypeStr and returns it. For PRIMARY, safeguarded picks
             * the safeguard label instead of the primary one, so a target set from SAFEGUARD reads
             * as safeguarded.
             */
            public String getCopyTypeStr(EnumMessageSource ems)
            {
                if (copyTypeStr != null)
                {
                    return copyTypeStr;
                }
                else
                {
                    switch (copyType)
                    {
                        case MIRROR:
                            copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_MIRROR);
                            break;
                        case PRIMARY:
                            if (safeguarded)
                            {
                                copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_SAFEGUARD);
                            }
                            else
                            {
                                copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_PRIMARY);
                            }
                            break;
                        case VAULT:
                            copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_VAULT);
                            break;
                        case OFFLOAD:
                            copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_OFFLOAD);
                            break;
                        default:
                            copyTypeStr = copyType.name().toLowerCase();
                    }
                    return copyTypeStr;
                }

            }

            /**
             * Returns only the cached string, which may be null. It does not compute a label from
             * copyType.
             */
            public String getCopyTypeStr()
            {
                return copyTypeStr;
            }

            /**
             * Replaces the cached label without changing copyType and logs the change at info
             * level.
             */
            public void setCopyTypeStr(String copyTypeStr)
            {
                this.copyTypeStr = copyTypeStr;
                String logMsg = String.format("VMwareNetapp.RP.Target1: Set volume (%s) version (%s) copy type to (%s).",
                        null != this.getVolumeName() ? this.getVolumeName() : "null",
                        null != this.getVersionId() ? this.getVersionId() : "null", null != copyTypeStr ? copyTypeStr : "null");
                logger.info(logMsg);
            }

            /**
             * Maps a catalog copy type name, ignoring case, to a CopyType and a label. SNAPSHOT,
             * SAFEGUARD and VMCOPY map to PRIMARY; MIRROR and REPLICATION map to MIRROR; VAULT and
             * OFFLOAD map to themselves. VMCOPY and REPLICATION get fixed English labels rather
             * than localized ones. Any other value, including null, leaves copyType and
             * copyTypeStr as they were, but the log line is still written.
             */
            public void setCopyType(EnumMessageSource ems, String copyType)
            {

                if ("SNAPSHOT".equalsIgnoreCase(copyType))
                {
                    this.copyType = CopyType.PRIMARY;
                    this.copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_PRIMARY);
                }
                else if ("SAFEGUARD".equalsIgnoreCase(copyType))
                {
                    this.copyType = CopyType.PRIMARY;
                    // This is the only place that sets safeguarded.
                    this.safeguarded = true;
                    this.copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_SAFEGUARD);
                }
                else if ("VMCOPY".equalsIgnoreCase(copyType))
                {
                    this.copyType = CopyType.PRIMARY;
                    this.copyTypeStr = "primary - VMCopy";
                }
                else if ("MIRROR".equalsIgnoreCase(copyType))
                {
                    this.copyType = CopyType.MIRROR;
                    this.copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_MIRROR);
                }
                else if ("REPLICATION".equalsIgnoreCase(copyType))
                {
                    this.copyType = CopyType.MIRROR;
                    this.copyTypeStr = "mirror - Replication";
                }
                else if ("VAULT".equalsIgnoreCase(copyType))
                {
                    this.copyType = CopyType.VAULT;
                    this.copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_VAULT);
                }
                else if ("OFFLOAD".equalsIgnoreCase(copyType))
                {
                    this.copyType = CopyType.OFFLOAD;
                    this.copyTypeStr = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SNAPSHOTCOPY_OFFLOAD);
                }

                String logMsg = String.format("VMwareNetapp.RP.Target2: Set volume (%s) version (%s) copy type to (%s).",
                        null != this.getVolumeName() ? this.getVolumeName() : "null",
                        null != this.getVersionId() ? this.getVersionId() : "null", null != this.copyTypeStr ? this.copyTypeStr : "null");
                logger.info(logMsg);
            }

            /**
             * Passes null remote hosts through to the context, which then applies no host filter
             * of its own choosing here.
             */
            public Collection<StorageNetInterface> getStorageNfsNetInterfaces(StorageContext sc)
            {
                return getStorageNfsNetInterfaces(sc, null);
            }

            /**
             * Looks up the NFS interfaces of this target's storage server through the context,
             * using storageServerKey.
             */
            public Collection<StorageNetInterface> getStorageNfsNetInterfaces(StorageContext sc, String[] remoteHosts)
            {
                return sc.getStorageNfsNetInterfaces(storageServerKey, remoteHosts);
            }

            /**
             * Records the interface as used for this target's storage server in the shared
             * context, so other callers that ask the context see it.
             */
            public void addUsedStorageNfsNetInterface(StorageContext sc, StorageNetInterface ni)
            {
                sc.addUsedStorageNfsNetInterface(storageServerKey, ni);
            }

            /**
             * Returns the iSCSI interfaces of this target's storage server, passing null as the
             * second argument.
             */
            public Collection<StorageNetInterface> getStorageIscsiNetInterface(StorageContext sc)
            {
                return sc.getStorageIscsiNetInterface(storageServerKey, null);
            }

            public Collection<StorageNetInterface> getStorageFcNetInterface(StorageContext sc)
            {
                return sc.getStorageFcNetInterface(storageServerKey, null);
            }

            /**
             * Alias for the version id. addPossibleTarget logs this value as the snapshot id.
             */
            public String getSnapshotId()
            {
                return getVersionId();
            }

            public Storage getStorage(StorageContext sc)
            {
                return sc.getStorage(storageKey);
            }

            public StorageServer getStorageServer(StorageContext sc)
            {
                return sc.getStorageServer(storageServerKey);
            }

            public void setStorage(Storage storage)
            {
                this.storageKey = storage.getKey();
            }

            public void setStorageServer(StorageServer server)
            {
                this.storageServerKey = server.getKey();
            }

            /**
             * Resolves storageVolumeKey through the context. The result is null when the key is
             * unset or unknown.
             */
            public StorageVolume getStorageVolume(StorageContext sc)
            {
                return sc.getStorageVolume(storageVolumeKey);
            }

            /**
             * Returns the id of the resolved storage volume, or null when no volume is found for
             * the key.
             */
            public String getstorageVolumeId(StorageContext sc)
            {
                StorageVolume volume = getStorageVolume(sc);
                if (volume != null)
                {
                    return volume.getId();
                }

                return null;
            }

            public void setStorageVolume(StorageVolume volume)
            {
                this.storageVolumeKey = volume.getKey();
            }

            /**
             * Resolves storageSnapshotKey through the context. After setStorageSnapshot(null) the
             * key is null.
             */
            public StorageSnapshot getStorageSnapshot(StorageContext sc)
            {
                return sc.getStorageSnapshot(storageSnapshotKey);
            }

            /**
             * A null snapshot clears the stored key instead of throwing, unlike the other object
             * setters here.
             */
            public void setStorageSnapshot(StorageSnapshot snapshot)
            {
                if (snapshot == null)
                {
                    this.storageSnapshotKey = null;
                }
                else
                {
                    this.storageSnapshotKey = snapshot.getKey();
                }
            }
        }
    }
}
