/*
 * Models one datastore taking part in a VMware/NetApp recovery job, built mostly from catalog
 * entries. The main constructor picks CBT protection when a destination datastore entry is given
 * and PRIMARY otherwise. It reads storage details from that chosen entry, sets the type to NFS,
 * VMFS or VVOL, and wraps each catalog volume with the matching Volume.Type. Later steps attach a
 * Target, the place where the copy is to be presented, and a Mounted, the copy actually mounted on
 * ESX hosts. Snapshots come from the recovery point the job context resolves by URI, filtered to
 * this datastore's volumes, and are registered as dependencies under the key that getKey builds.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRenameObjectException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Datastore implements VMwareNetAppJobContext.Source, VMwareNetAppJobContext.VolumeBacked {

    /**
     * The constructor maps each type to a Volume.Type for all volumes: NFS gives FILE, while VMFS
     * and VVOL give BLOCK.
     */
    public enum Type {
        NFS, VMFS, VVOL
    };

    /**
     * Identity of the datastore; it is the catalog self link unless a temporary CatalogObjectInfo
     * supplies its key URI instead.
     */
    private final String uri;
    private String sourceUri;
    private String copiesUri;
    /**
     * Only the setter fills this list; no constructor does.
     */
    private List<String> copyUris;
    private Integer order;
    private String name;
    private String vCenterUri;
    private Type type;
    private String vmwareUrl;

    private String nfsHost;
    private String nfsPath;
    private String nfsType;
    /**
     * Holds the VMFS major version; for every other type it stays 0.
     */
    private int version;
    private boolean isUseLatest;

    private String recoveryPointUri;

    private String esxHostUri;
    private String esxHostName;

    /**
     * Holds one Volume per catalog volume, and all of them share the Volume.Type derived from the
     * datastore type.
     */
    private List<Volume> volumes;
    private ProtectionMethod pm;
    private String mountPath;

    private Target target;
    private Mounted mounted;

    private boolean isProdVolumeDismounted;

    /**
     * Stays null unless the constructor got a non-empty ESX host set and host info; then it holds
     * the name of every host in the host info, not only the ones in that set.
     */
    private Set<String> possibleEsxHostSet;

    /**
     * Appends ":CBT" only for CBT, so one URI gives distinct keys per method, for example "ds-1"
     * with CBT becomes "ds-1:CBT", while PRIMARY or null stays "ds-1".
     */
    public static String getKey(String uri, ProtectionMethod pm) {
        final String CBT = ":CBT";
        String key = uri;
        if (pm != null && pm == ProtectionMethod.CBT) {
            key += CBT;
        }
        return key;
    }

    /**
     * Fills only the URI, so isLoaded reports false until a VMware URL is set and every other
     * field keeps its default.
     */
    public Datastore(String uri) {
        this.uri = uri;
        this.isProdVolumeDismounted = false;
    }

    public Datastore(String href, Catalog.Datastore catalogDS, Catalog.Host catalogHost, List<Catalog.Volume> catalogVolumes, Catalog.Datastore catalogDestDs) {
        // Passes null for the info and the host set, so the URI comes from the catalog self link
        // and the first host info entry is chosen.
        this(null, href, catalogDS, catalogHost, catalogVolumes, catalogDestDs, null);
        this.isProdVolumeDismounted = false;
    }

    public Datastore(CatalogObjectInfo uri, String href, Catalog.Datastore catalogDS, Catalog.Host catalogHost, List<Catalog.Volume> catalogVolumes, Catalog.Datastore catalogDestDs) {
        this(uri, href, catalogDS, catalogHost, catalogVolumes, catalogDestDs, null);
    }

    /**
     * catalogDS and catalogVolumes must be non-null; name, vCenter link and host info always come
     * from catalogDS, whatever the protection method.
     */
    public Datastore(CatalogObjectInfo uri, String href, Catalog.Datastore catalogDS, Catalog.Host catalogHost, List<Catalog.Volume> catalogVolumes, Catalog.Datastore catalogDestDs, Set<String> esxHostSet) {
        Catalog.Datastore catalogDsStorage = null;
        // With a destination entry, the copies link, recovery point, URL, summary and NFS or VMFS
        // details are all read from the destination rather than the source.
        if (catalogDestDs != null) {
            setProtectionMethod(ProtectionMethod.CBT);
            catalogDsStorage = catalogDestDs;
        } else {
            setProtectionMethod(ProtectionMethod.PRIMARY);
            catalogDsStorage = catalogDS;
        }
        Catalog.Datastore.Links links = catalogDS.getLinks();
        Catalog.Datastore.Links storageLinks = catalogDsStorage.getLinks();
        Catalog.Datastore.Properties prop = catalogDS.getProperties();
        Catalog.Datastore.Properties storageProp = catalogDsStorage.getProperties();
        Catalog.Datastore.Properties.Info info = storageProp.getInfo();
        Catalog.Datastore.Properties.Summary summary = storageProp.getSummary();
        List<Catalog.Datastore.Properties.HostInfo> hostInfoList = prop.getHostInfo();

        // A temporary CatalogObjectInfo replaces the self link with its key URI; the recovery
        // point on the next lines follows the same rule.
        this.uri = (uri == null || !uri.isTemporary()) ? links.getSelf() : uri.getKeyUri();
        setSourceUri(href);
        setCopiesUri(storageLinks.getCopies());
        setRecoveryPointUri((uri == null || !uri.isTemporary()) ? storageLinks.getRecoveryPoint() : uri.getRecoveryPoint());
        setVCenterUri(links.getVCenter());
        setName(prop.getName());
        setVmwareUrl(info.getUrl());
        if (hostInfoList != null && !hostInfoList.isEmpty()) {
            Catalog.Datastore.Properties.HostInfo hostMountInfo = null;
            // Picks the first host in list order whose name is in the set; for hosts [h1, h2, h3]
            // and the set {h3, h2}, h2 is chosen.
            if (esxHostSet != null && !esxHostSet.isEmpty()) {
                possibleEsxHostSet = new HashSet<String>();
                for (Catalog.Datastore.Properties.HostInfo hostInfo : hostInfoList) {
                    String hostName = hostInfo.getName();
                    possibleEsxHostSet.add(hostName);
                    if (hostMountInfo == null && esxHostSet.contains(hostName)) {
                        hostMountInfo = hostInfo;
                    }
                }
            }
            // Falls back to the first host info entry when no set was given, the set is empty, or
            // no name matched.
            if (hostMountInfo == null) {
                hostMountInfo = hostInfoList.get(0);
            }
            setEsxHostName(hostMountInfo.getName());

            Catalog.Datastore.Properties.HostInfo.MountInfo mountInfo = hostMountInfo.getMountInfo();
            // Without mount info, mountPath stays null, and getMountPath then derives a path for
            // VMFS.
            if (mountInfo != null) {
                setMountPath(mountInfo.getPath());
            }
        } else {
            // With no host info, the ESX server property names the host and no mount path is
            // stored.
            setEsxHostName(prop.getEsxServer());
        }
        Volume.Type volumeType = null;
        // A missing or unknown summary is treated as VMFS with BLOCK volumes, and the version
        // stays 0; a summary matching none of the four branches leaves both type and volumeType
        // null.
        if (summary == null || summary.isUnknown()) {
            setType(Type.VMFS);
            volumeType = Volume.Type.BLOCK;
        } else if (summary.isNfs()) {
            setType(Type.NFS);
            volumeType = Volume.Type.FILE;
            // Requires NAS info on the storage entry whenever the summary reports NFS.
            setNfsHost(info.getNas().getRemoteHost());
            setNfsPath(info.getNas().getRemotePath());
            setNfsType(summary.getType());
        } else if (summary.isVmfs()) {
            setType(Type.VMFS);
            volumeType = Volume.Type.BLOCK;
            // Requires VMFS info on the storage entry whenever the summary reports VMFS.
            setVersion(info.getVmfs().getMajorVersion());
        } else if (summary.isVVol()) {
            setType(Type.VVOL);
            volumeType = Volume.Type.BLOCK;
        }
        List<Volume> volumes = new ArrayList<Volume>(catalogVolumes.size());
        for (Catalog.Volume catalogVolume : catalogVolumes) {
            volumes.add(new Volume(catalogVolume, volumeType));
        }
        setVolumes(volumes);

        // Without a catalog host, esxHostUri stays null until setTargetEsxHostUri is called with
        // isSource true.
        if (catalogHost != null) {
            setEsxHostUri(catalogHost.getLinks().getSelf());
        }
        this.isProdVolumeDismounted = false;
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

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getVCenterUri() {
        return vCenterUri;
    }

    public void setVCenterUri(String vCenterUri) {
        this.vCenterUri = vCenterUri;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getVMwareUrl() {
        return vmwareUrl;
    }

    public void setVmwareUrl(String vmwareUrl) {
        this.vmwareUrl = vmwareUrl;
    }

    public String getVmfsUuid() {
        // Format: ds:///vmfs/volumes/UUID/
        return getVMwareUrl().substring(19, 54);
    }

    public String getNfsHost() {
        return nfsHost;
    }

    public void setNfsHost(String nfsHost) {
        this.nfsHost = nfsHost;
    }

    public String getNfsPath() {
        return nfsPath;
    }

    public void setNfsPath(String nfsPath) {
        this.nfsPath = nfsPath;
    }

    public String getNfsType() {
        return nfsType;
    }

    public void setNfsType(String nfsType) {
        this.nfsType = nfsType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isNfs() {
        return this.type == Type.NFS;
    }

    public boolean isVmfs() {
        return this.type == Type.VMFS;
    }

    public boolean isVVol() {
        return this.type == Type.VVOL;
    }

    public boolean isUseLatestRecoveryPoint() {
        return isUseLatest;
    }

    public void setUseLatestRecoveryPoint(boolean isUseLatest) {
        this.isUseLatest = isUseLatest;
    }

    public boolean isProdVolumeDismounted() {
        return isProdVolumeDismounted;
    }

    public void setProdVolumeDismounted(boolean isProdVolumeDismounted) {
        this.isProdVolumeDismounted = isProdVolumeDismounted;
    }

    public Set<String> getPossibleEsxHostSet() {
        return possibleEsxHostSet;
    }

    @Override
    public String getRecoveryPointUri() {
        return recoveryPointUri;
    }

    @Override
    public boolean isTemporaryRecoveryPoint() {
        return false;
    }

    @Override
    public List<Volume> getTemporaryVolumes(
            VMwareNetAppJobContext vnajc) {
        // Each of these getters builds a new empty list per call, so anything a caller adds to it
        // is not kept.
        return new ArrayList<Volume>();
    }

    @Override
    public List<String> getTargetVmUris() {
        return new ArrayList<String>();
    }

    /**
     * These setters and updateNetworkUri discard their input, so the matching getters stay empty.
     */
    @Override
    public void setTargetVmUris(List<String> vmUris) {
    }

    @Override
    public void setTargetProxyVmUris(List<String> proxyVmUris) {
    }

    @Override
    public List<String> getSourceVmUris() {
        return new ArrayList<String>();
    }

    @Override
    public void setSourceVmUris(List<String> vmUris) {
    }

    @Override
    public List<CatalogObjectInfo> getDatastoreUris() {
        return new ArrayList<CatalogObjectInfo>();
    }

    @Override
    public List<CatalogObjectInfo> getVDiskUris() {
        return new ArrayList<CatalogObjectInfo>();
    }

    @Override
    public List<String> getNetworkUris() {
        return new ArrayList<String>();
    }

    @Override
    public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
    }

    @Override
    public ProtectionMethod getProtectionMethod() {
        return pm;
    }

    public void setProtectionMethod(ProtectionMethod pm) {
        this.pm = pm;
    }

    public void setRecoveryPointUri(String recoveryPointUri) {
        this.recoveryPointUri = recoveryPointUri;
    }

    /**
     * Resolved through the job context on every call; nothing is cached here.
     */
    public RecoveryPoint getRecoveryPoint(VMwareNetAppJobContext vnajc) {
        return vnajc.getRecoveryPoint(recoveryPointUri);
    }

    public String getEsxHostUri() {
        return esxHostUri;
    }

    public void setEsxHostUri(String esxHostUri) {
        this.esxHostUri = esxHostUri;
    }

    public String getEsxHostName() {
        return esxHostName;
    }

    public void setEsxHostName(String esxHostName) {
        this.esxHostName = esxHostName;
    }

    public List<Volume> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<Volume> volumes) {
        this.volumes = volumes;
    }

    @Override
    public Map<String, RecoveryPoint.Snapshot> getSnapshots(VMwareNetAppJobContext vnajc) {
        RecoveryPoint rp = getRecoveryPoint(vnajc);
        List<Volume> volumes = getVolumes();
        if (volumes != null) {
            return rp.getSnapshotsByVolumes(volumes);
        } else {
            return new HashMap<String, RecoveryPoint.Snapshot>();
        }
    }

    @Override
    public Volume getVolumeById(String storageId, String storageType, String volumeId) {
        for (Volume volume : getVolumes()) {
            if (volume.getStorageId().equalsIgnoreCase(storageId) &&
                    volume.getStorageType().equalsIgnoreCase(storageType) &&
                    volume.getStorageVolumeId().equalsIgnoreCase(volumeId)) {
                return volume;
            }
        }
        return null;
    }

    @Override
    public String getTargetEsxHostUri(boolean isProxy, boolean isSource) {
        if (isProxy) {
            return getTarget().getProxyEsxHostUri();
        } else if (isSource) {
            return getEsxHostUri();
        } else {
            return getTarget().getEsxHostUri();
        }
    }

    @Override
    public void setTargetEsxHostUri(String uri, boolean isProxy, boolean isSource) {
        if (isProxy) {
            getTarget().setProxyEsxHostUri(uri);
        } else if (isSource) {
            setEsxHostUri(uri);
        } else {
            getTarget().setEsxHostUri(uri);
        }
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Mounted getMounted() {
        return mounted;
    }

    public void setMounted(Mounted mounted) {
        this.mounted = mounted;
    }

    /**
     * Loaded means a VMware URL is present, which the URI-only constructor never sets.
     */
    public boolean isLoaded() {
        return getVMwareUrl() != null;
    }

    public boolean isRenameNeeded() {
        // Requires a Target with a name whenever mounted is set. With original name "ds1" and
        // mounted name "snap-ds1", a target named "ds1" gives false and "ds1-restore" gives true.
        // After Mounted.rename to the target name this turns false.
        return this.mounted != null &&
                (!target.getName().equals(getName())) && (!target.getName().equals(mounted.getName()));
    }

    public String getMountPath() {
        // A non-empty stored path wins, and for non-VMFS types the stored value comes back even if
        // it is null or empty. A VMFS datastore without a path gets "/vmfs/volumes/" followed by
        // the 35-character UUID.
        if ((mountPath != null && !mountPath.isEmpty()) || !isVmfs()) {
            return mountPath;
        }
        final String PATH = "/vmfs/volumes/";
        return PATH + getVmfsUuid();
    }

    public String getMountPath(int i) {
        return mountPath;
    }

    public void setMountPath(String mountPath) {
        this.mountPath = mountPath;
    }

    @Override
    public void remove(JobsessionContext jc, VMwareNetAppJobContext vnajc) {
        vnajc.removeDatastore(this);
    }

    @Override
    public List<VMwareNetAppJobContext.Source> getSecondarySources(VMwareNetAppJobContext vjc) {
        return new ArrayList<VMwareNetAppJobContext.Source>();
    }

    @Override
    public void addDependency(VMwareNetAppJobContext vjc) {
        Set<String> dependencies = new HashSet<String>();
        for (RecoveryPoint.Snapshot snapshot : getSnapshots(vjc).values()) {
            dependencies.add(snapshot.getUri());
        }
        // The last argument is a nullable Boolean: with a source URI it is the inverse of
        // continue-on-error, for example true becomes false; without one it is null.
        vjc.addDependency(getDependencyKey(), dependencies, sourceUri != null ? !vjc.isContinueOnError() : null);
    }

    /**
     * Dependencies are keyed like entries, so CBT entries carry the CBT suffix.
     */
    public String getDependencyKey() {
        return getKey(getUri(), getProtectionMethod());
    }

    @Override
    public boolean isLunVolume() {
        // Only VMFS with a Target counts here, so VVOL and NFS datastores never do; isNfsVolume
        // applies the same Target rule to NFS.
        return isVmfs() && getTarget() != null;
    }

    @Override
    public boolean isNfsVolume() {
        return isNfs() && getTarget() != null;
    }

    @Override
    public boolean isCifsVolume() {
        return false;
    }

    @Override
    public Host getHost(VMwareNetAppJobContext vnajc, boolean isProxy, boolean isSource) {
        if (isProxy) {
            return vnajc.getEsxHost(getTarget().getProxyEsxHostUri());
        } else if (isSource) {
            return vnajc.getEsxHost(getEsxHostUri());
        } else {
            return vnajc.getEsxHost(getTarget().getEsxHostUri());
        }
    }

    /**
     * Describes where the recovered copy is to be presented: its names, per-VM names and MORs,
     * VMFS UUID and ESX host URIs.
     */
    public static class Target {
        private String name;
        private String nfsName;
        private Map<String, String> vmRrpName;
        private Map<String, String> vmRrpMor;
        private String vmfsUuid;
        private String esxHostUri;
        // used for LDIV only
        private String proxyEsxHostUri;

        public Target() {
        }

        /**
         * A destination entry gives both name and nfsName; without one, the source name is used
         * and nfsName stays null. For VMFS, ds must carry a URL long enough for getVmfsUuid.
         */
        public Target(Datastore ds, PolicySpec.Subpolicy.Destination.DestinationDatastore destDS, Map<String, Catalog.LiveDatastore> catalogRrpDsMap) {
            if (destDS != null) {
                setName(destDS.getName());
                setNfsName(destDS.getName());
            } else {
                setName(ds.getName());
            }
            // Copies only each live datastore's name under the same key; the map stays null when
            // no live datastore map is given.
            if (catalogRrpDsMap != null) {
                vmRrpName = new HashMap<String, String>();
                for (Map.Entry<String, Catalog.LiveDatastore> catalogRrpDS : catalogRrpDsMap.entrySet()) {
                    vmRrpName.put(catalogRrpDS.getKey(), catalogRrpDS.getValue().getName());
                }
            }
            if (ds.isVmfs()) {
                setVmfsUuid(ds.getVmfsUuid());
            }
            setEsxHostUri(ds.getEsxHostUri());
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNfsName() {
            return nfsName;
        }

        public void setNfsName(String nfsName) {
            this.nfsName = nfsName;
        }

        public Map<String, String> getRrpNames() {
            return vmRrpName;
        }

        public void setRrpNames(Map<String, String> vmRrpName) {
            this.vmRrpName = vmRrpName;
        }

        public Map<String, String> getRrpMor() {
            return vmRrpMor;
        }

        public void addRrpMor(String rrpMor) {
            // The empty-string key acts as the default entry, which getVMwareRrpDatastore uses for
            // any VM without its own.
            addRrpMor("", rrpMor);
        }

        public void addRrpMor(String vm, String rrpMor) {
            if (vmRrpMor == null) {
                vmRrpMor = new HashMap<String, String>();
            }
            vmRrpMor.put(vm, rrpMor);
        }

        public void setRrpMor(Map<String, String> vmRrpMor) {
            this.vmRrpMor = vmRrpMor;
        }

        public String getVmfsUuid() {
            return vmfsUuid;
        }

        public void setVmfsUuid(String vmfsUuid) {
            this.vmfsUuid = vmfsUuid;
        }

        /**
         * Falls back to the "" entry when the VM has none, and passes null on if that is missing
         * too. addRrpMor or setRrpMor must have run first, or getRrpMor returns null.
         */
        public VMwareDatastore getVMwareRrpDatastore(VMwareContext vc, String vmUri) {
            String rrpMor = getRrpMor().get(vmUri);
            if (null == rrpMor) {
                rrpMor = getRrpMor().get("");
            }
            return vc.getVmwareDatastore(rrpMor);
        }

        public EsxHost getEsxHost(VMwareNetAppJobContext vnajc) {
            // LDIV jobs resolve the proxy host, and all other jobs resolve the regular target
            // host.
            if (vnajc.isLDIV()) {
                return vnajc.getEsxHost(proxyEsxHostUri);
            }
            return vnajc.getEsxHost(esxHostUri);
        }

        public String getEsxHostUri() {
            return esxHostUri;
        }

        public void setEsxHostUri(String esxHostUri) {
            this.esxHostUri = esxHostUri;
        }

        public String getProxyEsxHostUri() {
            return proxyEsxHostUri;
        }

        public void setProxyEsxHostUri(String proxyEsxHostUri) {
            this.proxyEsxHostUri = proxyEsxHostUri;
        }
    }

    /**
     * Records the copy as actually mounted: its name, MOR, VMFS UUID, primary host and every host
     * it is mounted on.
     */
    public static class Mounted {
        private String name;
        private String mor;
        private String vmfsUuid;
        private String primaryEsxHostUri;
        /**
         * Starts empty, so addEsxHost works without setup; setEsxHostUris replaces the set
         * wholesale.
         */
        private Set<String> esxHostUris = new HashSet<String>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMor() {
            return mor;
        }

        public void setMor(String mor) {
            this.mor = mor;
        }

        public String getVmfsUuid() {
            return vmfsUuid;
        }

        public void setVmfsUuid(String vmfsUuid) {
            this.vmfsUuid = vmfsUuid;
        }

        public EsxHost getEsxHost(VMwareNetAppJobContext vnajc) {
            return vnajc.getEsxHost(primaryEsxHostUri);
        }

        public void setEsxHost(EsxHost esxhost) {
            // Sets the primary host and also adds it to the mounted set, whereas
            // setPrimaryEsxHostUri does not touch the set.
            primaryEsxHostUri = esxhost.getUri();
            addEsxHost(esxhost);
        }

        public void addEsxHost(EsxHost esxhost) {
            esxHostUris.add(esxhost.getUri());
        }

        public boolean isEsxHostMounted(EsxHost esxhost) {
            return esxHostUris.contains(esxhost.getUri());
        }

        public VMwareDatastore getVMwareDatastore(VMwareContext vc) {
            return vc.getVmwareDatastore(mor);
        }

        public void rename(VMwareContext vc, String name) throws VMwareCreateSessionException, VMwareRenameObjectException {
            // Renames in VMware first; if that throws, the local name stays old and isRenameNeeded
            // keeps reporting the need.
            getVMwareDatastore(vc).rename(name);
            setName(name);
        }

        public String getPrimaryEsxHostUri() {
            return primaryEsxHostUri;
        }

        public void setPrimaryEsxHostUri(String primaryEsxHostUri) {
            this.primaryEsxHostUri = primaryEsxHostUri;
        }

        public Set<String> getEsxHostUris() {
            return esxHostUris;
        }

        public void setEsxHostUris(Set<String> esxHostUris) {
            this.esxHostUris = esxHostUris;
        }
    }
}
