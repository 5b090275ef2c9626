/*
 * Carries what one VADP backup passes along: two policy name strings, a Set of volume destinations
 * and a map from string keys to backup results. The no-argument constructor lets callers fill
 * these by setters. Each HypervisorVolumeDestination describes one source volume, its target
 * storage and the protocol to reach it. The Set of destinations depends on that class's equals and
 * hashCode, so whichever identity field it uses must be set before a destination is added.
 * CbtBackupMetaData pairs the same destination type with its own result map for the CBT case.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Carries the policy names, the volume destinations and the per-key backup results for one VADP
 * backup. The constructor and setters keep the collections they are given rather than copies.
 */
public class HypervisorVADPBackupInfo extends DTOProviderBase {

    /**
     * Only setPolicyName fills this; both constructors leave it null.
     */
    private String policyName;
    /**
     * Like policyName, this stays null unless setSubPolicyName is called.
     */
    private String subPolicyName;

    /**
     * In a hash-based Set, changing vmGroupId or hypervisorSrcVolumePk on a member after insertion
     * changes its hash, so lookups and removals can no longer find it.
     */
    private Set<HypervisorVolumeDestination> volumeDestinations;
    /**
     * Read back through getVdapMetadata; the key format is decided by whoever fills the map.
     */
    private Map<String, HypervisorBackupVmResult> vadpMetadata;

    /**
     * The parameter named datastoreDestinations becomes volumeDestinations; policyName and
     * subPolicyName are left null here.
     */
    public HypervisorVADPBackupInfo(Set<HypervisorVolumeDestination> datastoreDestinations, Map<String, HypervisorBackupVmResult> vadpMetadata) {
        this.volumeDestinations = datastoreDestinations;
        this.vadpMetadata = vadpMetadata;
    }
    
    /**
     * All four fields start null, so each getter returns null until its setter has run.
     */
    public HypervisorVADPBackupInfo() {
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getSubPolicyName() {
        return subPolicyName;
    }

    public void setSubPolicyName(String subPolicyName) {
        this.subPolicyName = subPolicyName;
    }

    public Set<HypervisorVolumeDestination> getVolumeDestinations() {
        return volumeDestinations;
    }

    /**
     * Replaces the set that getVolumeDestinations returns, despite the different name.
     */
    public void setDatastoreMappings(Set<HypervisorVolumeDestination> datastoreMappings) {
        this.volumeDestinations = datastoreMappings;
    }

    /**
     * Returns the stored reference itself, so edits a caller makes to the returned map are seen by
     * every other holder of this object.
     */
    public Map<String, HypervisorBackupVmResult> getVdapMetadata() {
        return vadpMetadata;
    }

    public void setVadpMetadata(Map<String, HypervisorBackupVmResult> vadpMetadata) {
        this.vadpMetadata = vadpMetadata;
    }

    /**
     * One source volume and where it is backed up to. Equality and hash use only vmGroupId when it
     * is set, otherwise only hypervisorSrcVolumePk. All other fields are ignored, so two
     * destinations for the same source volume count as duplicates in a Set.
     */
    public static class HypervisorVolumeDestination {

        private String hypervisorHostPk;
        /**
         * Acts as the identity key only while vmGroupId is null; in that case it must be non-null,
         * or hashCode and equals throw NullPointerException.
         */
        private String hypervisorSrcVolumePk;
        private String hypervisorVolumeName;
        private String hypervisorDstVolumePk;
        private String remoteHost;
        private String remotePath;
        private String storageVolumeName;
        private String storageVolumePrimaryKey;
        /**
         * Kept as the given reference; later changes to the caller's list show through the getter.
         */
        private List<String> hypervisorScsiDiskSerials;
        private String vServerName;
        private String nodeHref;
        private String storageId;
        /**
         * Read by getStorageProvider and written by setStorageProviderProtocol, so the getter and
         * setter names do not match each other.
         */
        private StorageProviderType storageProviderProtocol;
        private String storageVendor;
        /**
         * Kept as the given reference, like hypervisorScsiDiskSerials.
         */
        private Set<String> mappedHost;
        /**
         * A Boolean, so it can be null; getIsSingleTarget returns null when never set, and
         * unboxing that result to boolean throws NullPointerException.
         */
        private Boolean isSingleTarget;
        /**
         * Takes precedence over hypervisorSrcVolumePk for identity. Example: two destinations with
         * vmGroupId "g1" and source keys "a" and "b" are equal and share one hash.
         */
        private String vmGroupId;

        public String getVmGroupId() {
            return vmGroupId;
        }

        public void setVmGroupId(String vmGroupId) {
            this.vmGroupId = vmGroupId;
        }

        public String getHypervisorSrcVolumePk() {
            return hypervisorSrcVolumePk;
        }

        public void setHypervisorSrcVolumePk(String pk) {
            hypervisorSrcVolumePk = pk;
        }

        public String getHypervisorVolumeName() {
            return hypervisorVolumeName;
        }

        public void setHypervisorVolumeName(String datastoreName) {
            hypervisorVolumeName = datastoreName;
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

        public String getStorageVolumeName() {
            return storageVolumeName;
        }

        public void setStorageVolumeName(String volumeName) {
            storageVolumeName = volumeName;
        }

        public String getStorageVolumePrimaryKey() {
            return storageVolumePrimaryKey;
        }

        public void setStorageVolumePrimaryKey(String volumePrimaryKey) {
            storageVolumePrimaryKey = volumePrimaryKey;
        }

        public String getvServerName() {
            return vServerName;
        }

        public void setvServerName(String vServerName) {
            this.vServerName = vServerName;
        }

        public String getNodeHref() {
            return nodeHref;
        }

        public void setNodeHref(String nodeHref) {
            this.nodeHref = nodeHref;
        }

        public StorageProviderType getStorageProvider() {
            return storageProviderProtocol;
        }

        public void setStorageProviderProtocol(StorageProviderType storageProvider) {
            storageProviderProtocol = storageProvider;
        }

        @Override
        public int hashCode() {
            // Must stay keyed the same way as equals. When vmGroupId is null,
            // hypervisorSrcVolumePk must be non-null, or hashing throws.
            if( vmGroupId != null ) {
                return vmGroupId.hashCode();
            }
            return hypervisorSrcVolumePk.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // The null and type checks come before the casts below, so a foreign object returns
            // false instead of throwing ClassCastException.
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof HypervisorVolumeDestination)) {
                return false;
            }
            // Identity short-circuits only after the type check; the result is the same either
            // way, since an object compares equal to itself by the rules below too.
            if (obj == this) {
                return true;
            }
            // When either instance has a vmGroupId, both must have the same vmGroupId to be equal.
            if( vmGroupId != null || ((HypervisorVolumeDestination) obj).getVmGroupId() != null ) {
                // Example: this has vmGroupId "g1" and the other has null with the same source
                // key, so the condition holds and equals gives false. In the reverse order this
                // vmGroupId is null, so it also gives false, which keeps the relation symmetric.
                return vmGroupId != null && vmGroupId.equals(((HypervisorVolumeDestination) obj).getVmGroupId());
            }
            // Here the other instance's hypervisorSrcVolumePk must be non-null.
            return ((HypervisorVolumeDestination) obj).getHypervisorSrcVolumePk().equals(hypervisorSrcVolumePk);
        }

        public String getStorageVendor() {
            return storageVendor;
        }

        public void setStorageVendor(String storageVendor) {
            this.storageVendor = storageVendor;
        }

        public String getStorageId() {
            return storageId;
        }

        public void setStorageId(String storageId) {
            this.storageId = storageId;
        }

        public String getHypervisorDstVolumePk() {
            return hypervisorDstVolumePk;
        }

        public void setHypervisorDstVolumePk(String hypervisorDstVolumePk) {
            this.hypervisorDstVolumePk = hypervisorDstVolumePk;
        }

        public List<String> getHypervisorScsiDiskSerials() {
            return hypervisorScsiDiskSerials;
        }

        public void setHypervisorScsiDiskSerials(List<String> hypervisorScsiDiskSerials) {
            this.hypervisorScsiDiskSerials = hypervisorScsiDiskSerials;
        }

        public Set<String> getMappedHost() {
            return mappedHost;
        }

        public void setMappedHost(Set<String> mappedHost) {
            this.mappedHost = mappedHost;
        }

        public String getHypervisorHostPk() {
            return hypervisorHostPk;
        }

        public void setHypervisorHostPk(String hypervisorHostPk) {
            this.hypervisorHostPk = hypervisorHostPk;
        }
        
        public Boolean getIsSingleTarget() {
            return isSingleTarget;
        }

        public void setIsSingleTarget(Boolean isSingleTarget) {
            this.isSingleTarget = isSingleTarget;
        }        

    }

    /**
     * Protocol used to reach the destination storage; only these four are representable.
     */
    public enum StorageProviderType {
        /**
         * Constant order fixes ordinal() and the order of values(), so inserting a new constant in
         * the middle shifts every later ordinal.
         */
        NFS, FC, ISCSI, CIFS
    }

    /**
     * CBT variant of the backup info. Mappings are held in a List, so duplicates by the equality
     * above are kept.
     */
    public static class CbtBackupMetaData {

        /**
         * Stored as the given reference; a List keeps insertion order and does not use
         * HypervisorVolumeDestination equality to drop entries.
         */
        private List<HypervisorVolumeDestination> datastoreMappings;
        /**
         * A separate map from vadpMetadata in the outer class; nothing here links the two.
         */
        private Map<String, HypervisorBackupVmResult> cbtMetadata;

        /**
         * No no-argument constructor exists, so every instance starts from these two references,
         * either of which may be null.
         */
        public CbtBackupMetaData(List<HypervisorVolumeDestination> datastoreMappings, Map<String, HypervisorBackupVmResult> cbtMetadata) {
            this.datastoreMappings = datastoreMappings;
            this.cbtMetadata = cbtMetadata;
        }

        public List<HypervisorVolumeDestination> getDatastoreMappings() {
            return datastoreMappings;
        }

        /**
         * Replaces the list wholesale; the previous list is not merged into the new one.
         */
        public void setDatastoreMappings(List<HypervisorVolumeDestination> datastoreMappings) {
            this.datastoreMappings = datastoreMappings;
        }

        public Map<String, HypervisorBackupVmResult> getCbtMetadata() {
            return cbtMetadata;
        }

        public void setCbtMetadata(Map<String, HypervisorBackupVmResult> cbtMetadata) {
            this.cbtMetadata = cbtMetadata;
        }
    }

}
