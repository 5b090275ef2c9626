/*
 * Builds version copies from snapshot records that a catalog REST client returns as JSON, grouping
 * snapshots taken by the same protection run into one copy. Each fetch method reads the
 * "properties" and "protectionInfo" of every node into a SnapshotInfo with source and destination
 * VolumeInfo, feeds it to a SnapshotCopies accumulator, and gets back VersionCopy objects whose
 * mappings hold one CopyInfo per snapshot. Public methods choose which snapshot kinds to look up
 * and can filter the copies by site through a storage-type to node-to-site map. The injected
 * catalog client is the only state shared between calls.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VsphereProviderVersionCopy {

    private static final Logger logger = LoggerFactory.getLogger(VsphereProviderVersionCopy.class);

    /**
     * Injected by Spring; every fetch method calls it, so it must be set before any lookup runs.
     */
    @Autowired
    private VsphereCatalogRestClient catalogRestClient;

    /**
     * Resolves one id string to a single copy: the string is split on spaces into primary keys,
     * looked up first as cloud snapshots and, only if that yields nothing, as storage snapshots by
     * "pk". If several groups come back, the first in HashMap iteration order is returned. When
     * neither lookup finds anything, the result is an empty VersionCopy rather than null. For
     * example, "a b" becomes ["a", "b"], and if both snapshots share session and sub-policy the
     * result is one copy with id "a_b" or "b_a", following catalog order.
     */
    public VersionCopy getVersionCopy(VsphereClient vClient, String versionCopyId) {

        logger.info("Version copy Id:" + versionCopyId);
        // Default returned when both lookups come back empty, so callers never receive null.
        VersionCopy versionCopy = new VersionCopy();
        String[] ids = versionCopyId.split(" ");
        String clientSessionId = vClient.getSessionId();
        // storage snapshot copy id is separated by space " " 
        List<VersionCopy> versionCopies;
        // Cloud snapshots are tried first; a cloud match stops the search before any storage query
        // is made.
        versionCopies = versionCopies = getCloudSnapshotVersionCopies(clientSessionId, Arrays.asList(ids));
        if (versionCopies.size() >= 1) {
            versionCopy = versionCopies.get(0);
        } else {
            // Fallback queries storage snapshots by primary key only; replication ids are not
            // consulted here.
            versionCopies = getStorageSnapshotVersionCopiesWithoutReplication(clientSessionId, Arrays.asList(ids));
            if (versionCopies.size() >= 1) {
                versionCopy = versionCopies.get(0);
            }
        }
        return versionCopy;
    }

    /**
     * Fetches cloud, netapp and storage copies in that order, then keeps a copy only if its
     * mappings are non-null and, when both siteId and storages are given, every mapping passes
     * checkSiteId. With siteId or storages null, no site filtering takes place and every copy with
     * mappings is kept.
     */
    public List<VersionCopy> getVersionCopies(VsphereClient vClient, List<String> cloudSnapshotIds, List<StorageSnapshot> storageSnapshotIds, List<String> netappSnapshotIds, String siteId, Map<String, Map<String, String>> storages) {

        String clientSessionId = vClient.getSessionId();
        List<VersionCopy> filteredCopies = new ArrayList<>();

        List<VersionCopy> versionCopies = getSnapshotVersionCopies(clientSessionId, cloudSnapshotIds, storageSnapshotIds, netappSnapshotIds);

        for (VersionCopy versionCopy : versionCopies) {
            List<Object> mappings = versionCopy.getMappings();
            if (mappings == null) {
                // mappings should not be null. Check it out!
                continue;
            }

            // check site ID
            if (siteId != null && storages != null) {
                // only process if site ID passed in.
                if (!checkSiteId(siteId, storages, mappings)) {
                    // A copy with even one mapping outside the site is dropped as a whole.
                    continue; // do not add this one to filteredCopies.
                }
            }
            filteredCopies.add(versionCopy);
        }

        return filteredCopies;
    }

    /**
     * Returns true only when every mapping is a CopyInfo with a destination, its storage type has
     * an entry in storages, and that entry maps the destination node id to siteId. storages is
     * keyed by storage type, then by node id, giving a site id. Example: storages {"cloud": {"n1":
     * "s1"}} with siteId "s1" passes a cloud mapping on node n1 but fails as soon as another
     * mapping sits on node n2. An empty or null mapping list returns false.
     */
    private boolean checkSiteId(String siteId, Map<String, Map<String, String>> storages, List<Object> mappings) {
        if (mappings == null || mappings.size() <= 0) {
            return false;
        }

        for (Object copyMapping : mappings) {
            // Mappings are expected to hold the CopyInfo objects built by SnapshotCopies; any
            // other element type fails this cast with a ClassCastException.
            com.melrotra.dp.xsb.vsphereprovider.catalog.VsphereProviderVersionCopy.CopyInfo copyInfo = (com.melrotra.dp.xsb.vsphereprovider.catalog.VsphereProviderVersionCopy.CopyInfo) copyMapping;
            if (copyInfo == null) {
                return false;
            }

            VolumeInfo destination = copyInfo.getDestination();

            if (destination == null) {
                return false;
            }

            Map<String, String> storageInfo = storages.get(copyInfo.getStorageType());
            if (storageInfo == null) {
                return false;
            }

            // A node id missing from the site map yields null, which never equals siteId, so that
            // mapping fails.
            if (!siteId.equals(storageInfo.get(destination.getNodeId()))) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns true when no site filter is given, false when no copies are found, and otherwise
     * true if at least one copy has all of its mappings in the site. This differs from
     * getVersionCopies, which tests each copy separately. The three-argument overload is used, so
     * no netapp lookup happens here.
     */
    public boolean isVersionCopiesInSite(VsphereClient vClient, String siteId, Map<String, Map<String, String>> storages, List<String> cloudSnapshotIds, List<StorageSnapshot> storageSnapshots) {
        if(siteId == null || storages == null) {
            return true;
        }
        
        List<VersionCopy> versionCopies = getSnapshotVersionCopies(vClient.getSessionId(), cloudSnapshotIds, storageSnapshots);
        if(versionCopies == null || versionCopies.size() <= 0) {
            return false;
        }
        
        for(VersionCopy versionCopy: versionCopies) {
            List<Object> mappings = versionCopy.getMappings();
            if(checkSiteId(siteId, storages, mappings)) {
                return true;
            }
        }
        
        return false;
    }

    /*
     * include the partial version copies
     */
    public List<VersionCopy> getVersionCopiesIncludingPartial(String clientSessionId, StorageSnapshots snapshots) {
        // A null holder gives an immutable empty list, so callers must not add to the result.
        if (snapshots == null) {
            return Collections.emptyList();
        }
        // Passes the holder's cloud and storage lists through; the netapp list is left null, so no
        // netapp query is made.
        return getSnapshotVersionCopies(clientSessionId, snapshots.getCloudSnapshotIds(), snapshots.getStorageSnapshotIds());
    }

    public List<VersionCopy> getSnapshotVersionCopies(String clientSessionId, List<String> cloudSnapshotIds, List<StorageSnapshot> storageSnapshotIds) {
        // Null netapp ids make the netapp step return an empty list without a catalog call.
        return getSnapshotVersionCopies(clientSessionId, cloudSnapshotIds, storageSnapshotIds, null);
    }

    /**
     * Concatenates the results of three separate lookups. Each lookup groups with its own
     * SnapshotCopies, so snapshots of different kinds never merge into one copy, even when they
     * share session and sub-policy. Null or empty id lists skip their catalog call.
     */
    public List<VersionCopy> getSnapshotVersionCopies(String clientSessionId, List<String> cloudSnapshotIds, List<StorageSnapshot> storageSnapshotIds, List<String> netappSnapshotIds) {
        List<VersionCopy> versionCopies = new ArrayList<>();
        // first get cloud snapshot version copies
        if (cloudSnapshotIds != null && cloudSnapshotIds.size() > 0) {
            versionCopies.addAll(getCloudSnapshotVersionCopies(clientSessionId, cloudSnapshotIds));
        }

        // then the NetApp snapshots, by their version uuid
        versionCopies.addAll(getNetappSnapshotVersionCopies(clientSessionId, netappSnapshotIds, "versionUUID"));

        // second get storage snapshot version copies
        if (storageSnapshotIds != null && storageSnapshotIds.size() > 0) {
            versionCopies.addAll(getStorageSnapshotVersionCopies(clientSessionId, storageSnapshotIds));
        }

        return versionCopies;
    }

    /**
     * Looks up storage snapshots by their primary keys alone and groups them; a null or empty list
     * returns an empty list without calling the catalog.
     */
    private List<VersionCopy> getStorageSnapshotVersionCopiesWithoutReplication(String clientSessionId, List<String> storageSnapshots) {
        SnapshotCopies snapshotCopies = new SnapshotCopies();
        if (storageSnapshots != null && storageSnapshots.size() > 0) {
            List<JsonNode> jsonNodes = catalogRestClient.getStorageSnapshotCopies(clientSessionId, storageSnapshots, "pk");
            for (JsonNode snapshotNode : jsonNodes) {
                snapshotCopies.addSnapshot(getStorageSnapshotInfoFromPropertyNode(snapshotNode));
            }

        }
        return snapshotCopies.getVersionCopies();
    }

    /**
     * Splits the requested snapshots into those identified by replication id and those identified
     * by storage snapshot id, queries the catalog once per non-empty list, and groups both results
     * in one SnapshotCopies. A copy can therefore mix a snapshot found by key with a replica found
     * by replication id when both share session and sub-policy.
     */
    private List<VersionCopy> getStorageSnapshotVersionCopies(String clientSessionId, List<StorageSnapshot> storageSnapshots) {
        SnapshotCopies snapshotCopies = new SnapshotCopies();
        if (storageSnapshots != null && storageSnapshots.size() > 0) {

            List<String> storageSnapshotIds = new ArrayList<>();
            List<String> storageReplicationIds = new ArrayList<>();
            // get storage snapshot copies
            for (StorageSnapshot storageSnapshot : storageSnapshots) {
                // Replication id takes precedence over the snapshot id, and an entry with neither
                // is skipped. Example: (s1, null), (s2, r2) and (null, null) give keys [s1] and
                // replication ids [r2], and the third entry is dropped.
                if (storageSnapshot.getSnapshotReplicationId() != null) {
                    storageReplicationIds.add(storageSnapshot.getSnapshotReplicationId());
                } else if (storageSnapshot.getStorageSnapshotId() != null) {
                    storageSnapshotIds.add(storageSnapshot.getStorageSnapshotId());
                }
            }

            if (storageSnapshotIds.size() > 0) {
                List<JsonNode> jsonNodes = catalogRestClient.getStorageSnapshotCopies(clientSessionId, storageSnapshotIds, "pk");
                for (JsonNode snapshotNode : jsonNodes) {
                    snapshotCopies.addSnapshot(getStorageSnapshotInfoFromPropertyNode(snapshotNode));
                }
            }

            // get copies by storage replication ids
            if (storageReplicationIds.size() > 0) {

                // Same endpoint, but matched on the "snapshotReplicationId" property instead of
                // "pk".
                List<JsonNode> replicaJsonNodes = catalogRestClient.getStorageSnapshotCopies(clientSessionId, storageReplicationIds, "snapshotReplicationId");
                for (JsonNode snapshotNode : replicaJsonNodes) {
                    snapshotCopies.addSnapshot(getStorageSnapshotInfoFromPropertyNode(snapshotNode));
                }
            }
        }

        return snapshotCopies.getVersionCopies();
    }

    /**
     * Reads cloud snapshot nodes fetched by "pk" into SnapshotInfo objects tagged "cloud" and
     * groups them. Missing text fields become null through textValue, and missing numbers become 0
     * through asLong.
     */
    private List<VersionCopy> getCloudSnapshotVersionCopies(String clientSessionId, List<String> cloudSnapshotIds) {
        SnapshotCopies snapshotCopies = new SnapshotCopies();
        if (cloudSnapshotIds != null && cloudSnapshotIds.size() > 0) {
            List<JsonNode> jsonNodes = catalogRestClient.getCloudSnapshotCopies(clientSessionId, cloudSnapshotIds, "pk");
            for (JsonNode snapshotNode : jsonNodes) {
                JsonNode propertiesNode = snapshotNode.path("properties");

                SnapshotInfo snapshotInfo = new SnapshotInfo();
                // policy Name
                JsonNode protectionNode = propertiesNode.path("protectionInfo");
                String policyName = protectionNode.path("policyName").textValue();
                String subPolicyName = protectionNode.path("subPolicyName").textValue();
                String subPolicyType = protectionNode.path("subPolicyType").textValue();
                long protectionTime = protectionNode.path("protectionTime").asLong();
                long sessionId = propertiesNode.path("sessionId").asLong();
                String pk = propertiesNode.path("pk").textValue();

                snapshotInfo.setPolicyName(policyName);
                snapshotInfo.setSubPolicyName(subPolicyName);
                snapshotInfo.setSessionId(sessionId);
                snapshotInfo.setSubPolicyType(subPolicyType);
                snapshotInfo.setProtectionTime(protectionTime);
                snapshotInfo.setPrimaryKey(pk);
                // For cloud snapshots the version uuid is the primary key itself.
                snapshotInfo.setVersionUuid(pk);

                // destination node information
                String destNodeName = propertiesNode.path("host").textValue();
                String dstProvNodeId = propertiesNode.path("providerNodeId").textValue();
                String destSnapshotName = propertiesNode.path("name").textValue();
                String destSiteId = propertiesNode.path("siteId").textValue();
                String dstVolumeKey = propertiesNode.path("parentPk").textValue();
                VolumeInfo dstVolInfo = new VolumeInfo();
                dstVolInfo.setNodeName(destNodeName);
                dstVolInfo.setNodeId(dstProvNodeId);
                dstVolInfo.setVolumePk(dstVolumeKey);
                dstVolInfo.setSnapshotName(destSnapshotName);
                dstVolInfo.setSiteId(destSiteId);

                // primary volume information
                VolumeInfo srcVolInfo = new VolumeInfo();
                JsonNode primaryVolumeNode = protectionNode.path("primaryVolumeInfo");
                // No primaryVolumeInfo marks the snapshot as primary, and the source volume
                // repeats the destination fields in a separate object. An explicit JSON null is
                // not a missing node, so it takes the else branch, where every path read returns
                // null.
                if (primaryVolumeNode.isMissingNode()) {
                    snapshotInfo.setPrimary(true);
                    srcVolInfo.setVolumePk(dstVolumeKey);
                    srcVolInfo.setNodeName(destNodeName);
                    srcVolInfo.setSnapshotName(destSnapshotName);
                    srcVolInfo.setSiteId(destSiteId);
                    srcVolInfo.setNodeId(dstProvNodeId);
                } else {
                    String srcNodeName = primaryVolumeNode.path("nodeName").textValue();
                    String srcVolumeName = primaryVolumeNode.path("name").textValue();
                    String srcProvNodeId = primaryVolumeNode.path("providerNodeId").textValue();
                    String srcVolumeKey = primaryVolumeNode.path("primaryKey").textValue();
                    // A replica's source snapshot name is not recorded and stays null.
                    String srcSnapshotName = null;
                    String srcSiteId = primaryVolumeNode.path("siteId").textValue();
                    srcVolInfo.setNodeName(srcNodeName);
                    srcVolInfo.setVolumeName(srcVolumeName);
                    srcVolInfo.setNodeId(srcProvNodeId);
                    srcVolInfo.setVolumePk(srcVolumeKey);
                    srcVolInfo.setSnapshotName(srcSnapshotName);
                    srcVolInfo.setSiteId(srcSiteId);
                }

                snapshotInfo.setSrcVolume(srcVolInfo);
                snapshotInfo.setDestVolume(dstVolInfo);
                // Fixed tag that checkSiteId uses as the key into the storages map.
                snapshotInfo.setStorageType("cloud");

                snapshotCopies.addSnapshot(snapshotInfo);
            }

        }
        return snapshotCopies.getVersionCopies();
    }

    /**
     * Reads netapp snapshot nodes matched on propertyName, which is "versionUUID" when called from
     * getSnapshotVersionCopies. Unlike the other kinds, the version uuid comes from its own
     * "versionUUID" field rather than the primary key, and vserver names are recorded on both
     * volumes.
     */
    private List<VersionCopy> getNetappSnapshotVersionCopies(String clientSessionId, List<String> snapshotIds, String propertyName) {
        SnapshotCopies snapshotCopies = new SnapshotCopies();

        if (snapshotIds != null && snapshotIds.size() > 0) {

            List<JsonNode> jsonNodes = catalogRestClient.getNetapppSnapshotCopies(clientSessionId, snapshotIds, propertyName);
            for (JsonNode snapshotNode : jsonNodes) {
                JsonNode propertiesNode = snapshotNode.path("properties");

                SnapshotInfo snapshotInfo = new SnapshotInfo();
                // policy Name
                JsonNode protectionNode = propertiesNode.path("protectionInfo");
                String policyName = protectionNode.path("policyName").textValue();
                String subPolicyName = protectionNode.path("subPolicyName").textValue();
                String subPolicyType = protectionNode.path("subPolicyType").textValue();
                long protectionTime = protectionNode.path("protectionTime").asLong();
                long sessionId = propertiesNode.path("sessionId").asLong();
                String pk = propertiesNode.path("pk").textValue();
                String versionUuid = propertiesNode.path("versionUUID").textValue();
                snapshotInfo.setPolicyName(policyName);
                snapshotInfo.setSubPolicyName(subPolicyName);
                snapshotInfo.setSessionId(sessionId);
                snapshotInfo.setSubPolicyType(subPolicyType);
                snapshotInfo.setProtectionTime(protectionTime);
                snapshotInfo.setPrimaryKey(pk);
                snapshotInfo.setVersionUuid(versionUuid);

                // destination node information
                String destNodeName = propertiesNode.path("host").textValue();
                String destVolumeName = propertiesNode.path("volume").textValue();
                String destvServer = propertiesNode.path("vserver").textValue();
                String dstProvNodeId = propertiesNode.path("providerNodeId").textValue();
                String dstVolumeKey = propertiesNode.path("parentPk").textValue();
                String destSnapshotName = propertiesNode.path("name").textValue();
                String destSiteId = propertiesNode.path("siteId").textValue();

                VolumeInfo dstVolInfo = new VolumeInfo();
                dstVolInfo.setNodeName(destNodeName);
                dstVolInfo.setvServerName(destvServer);
                dstVolInfo.setVolumeName(destVolumeName);
                dstVolInfo.setNodeId(dstProvNodeId);
                dstVolInfo.setVolumePk(dstVolumeKey);
                dstVolInfo.setSnapshotName(destSnapshotName);
                dstVolInfo.setSiteId(destSiteId);

                // primary volume information
                VolumeInfo srcVolInfo = null;
                JsonNode primaryVolumeNode = protectionNode.path("primaryVolumeInfo");
                // The catalog writes a primary snapshot's primaryVolumeInfo as null.
                if (primaryVolumeNode.isMissingNode() || primaryVolumeNode.isNull()) {
                    // Source and destination are the same object here, so a later change to one
                    // shows in the other.
                    srcVolInfo = dstVolInfo;
                    snapshotInfo.setPrimary(true);
                } else {

                    srcVolInfo = new VolumeInfo();

                    String srcNodeName = primaryVolumeNode.path("nodeName").textValue();
                    String srcVolumeName = primaryVolumeNode.path("name").textValue();
                    String srcvServer = primaryVolumeNode.path("vserverName").textValue();
                    String srcProvNodeId = primaryVolumeNode.path("providerNodeId").textValue();
                    String srcVolumeKey = primaryVolumeNode.path("primaryKey").textValue();
                    String srcSnapshotName = null;
                    String srcSiteId = null;

                    // For a replica, the source snapshot name and site come from replicationInfo;
                    // without it both remain null, while the source node and volume still come
                    // from primaryVolumeInfo.
                    JsonNode replicationInfoNode = protectionNode.path("replicationInfo");
                    if (!replicationInfoNode.isMissingNode()) {
                        srcSnapshotName = replicationInfoNode.path("sourceSnapshot").textValue();
                        srcSiteId = replicationInfoNode.path("sourceSiteId").textValue();
                    }

                    srcVolInfo.setNodeName(srcNodeName);
                    srcVolInfo.setvServerName(srcvServer);
                    srcVolInfo.setVolumeName(srcVolumeName);
                    srcVolInfo.setNodeId(srcProvNodeId);
                    srcVolInfo.setVolumePk(srcVolumeKey);
                    srcVolInfo.setSnapshotName(srcSnapshotName);
                    srcVolInfo.setSiteId(srcSiteId);
                }

                snapshotInfo.setSrcVolume(srcVolInfo);
                snapshotInfo.setDestVolume(dstVolInfo);
                snapshotInfo.setStorageType("netapp");

                snapshotCopies.addSnapshot(snapshotInfo);
            }
        }
        return snapshotCopies.getVersionCopies();
    }

    /**
     * Reads flash-copy nodes fetched by "pk" into SnapshotInfo objects tagged "ibmsvc". The
     * destination volume is taken from the target volume fields. A primary snapshot's source
     * volume is taken from the source volume fields on the same node, so source and destination
     * differ even for a primary snapshot.
     */
    private List<VersionCopy> getIbmsvcSnapshotVersionCopies(String clientSessionId, List<String> flashCopyIds) {
        SnapshotCopies snapshotCopies = new SnapshotCopies();
        if (flashCopyIds != null && flashCopyIds.size() > 0) {
            List<JsonNode> jsonNodes = catalogRestClient.getIbmFlashCopyCopies(clientSessionId, flashCopyIds, "pk");
            for (JsonNode snapshotNode : jsonNodes) {
                JsonNode propertiesNode = snapshotNode.path("properties");

                SnapshotInfo snapshotInfo = new SnapshotInfo();
                // policy Name
                JsonNode protectionNode = propertiesNode.path("protectionInfo");
                String policyName = protectionNode.path("policyName").textValue();
                String subPolicyName = protectionNode.path("subPolicyName").textValue();
                String subPolicyType = protectionNode.path("subPolicyType").textValue();
                long protectionTime = protectionNode.path("protectionTime").asLong();
                long sessionId = propertiesNode.path("sessionId").asLong();
                String pk = propertiesNode.path("pk").textValue();

                snapshotInfo.setPolicyName(policyName);
                snapshotInfo.setSubPolicyName(subPolicyName);
                snapshotInfo.setSessionId(sessionId);
                snapshotInfo.setSubPolicyType(subPolicyType);
                snapshotInfo.setProtectionTime(protectionTime);
                snapshotInfo.setPrimaryKey(pk);
                snapshotInfo.setVersionUuid(pk);

                // destination node information
                String destNodeName = propertiesNode.path("host").textValue();
                String destVolumeName = propertiesNode.path("targetVolumeName").textValue();
                String dstProvNodeId = propertiesNode.path("providerNodeId").textValue();
                String dstVolumeKey = propertiesNode.path("targetVolumeId").textValue();
                String destSnapshotName = propertiesNode.path("name").textValue();
                String destSiteId = propertiesNode.path("siteId").textValue();

                VolumeInfo dstVolInfo = new VolumeInfo();
                dstVolInfo.setNodeName(destNodeName);
                dstVolInfo.setVolumeName(destVolumeName);
                dstVolInfo.setNodeId(dstProvNodeId);
                dstVolInfo.setVolumePk(dstVolumeKey);
                dstVolInfo.setSnapshotName(destSnapshotName);
                dstVolInfo.setSiteId(destSiteId);

                // primary volume information
                VolumeInfo srcVolInfo = new VolumeInfo();
                JsonNode primaryVolumeNode = protectionNode.path("primaryVolumeInfo");
                if (primaryVolumeNode.isMissingNode()) {
                    snapshotInfo.setPrimary(true);
                    String sourceVolumeName = propertiesNode.path("sourceVolumeName").textValue();
                    String sourceVolumeKey = propertiesNode.path("sourceVolumeId").textValue();
                    srcVolInfo.setVolumeName(sourceVolumeName);
                    srcVolInfo.setVolumePk(sourceVolumeKey);
                    srcVolInfo.setNodeName(destNodeName);
                    srcVolInfo.setSnapshotName(destSnapshotName);
                    srcVolInfo.setSiteId(destSiteId);
                    srcVolInfo.setNodeId(dstProvNodeId);
                } else {
                    String srcNodeName = primaryVolumeNode.path("nodeName").textValue();
                    String srcVolumeName = primaryVolumeNode.path("name").textValue();
                    String srcProvNodeId = primaryVolumeNode.path("providerNodeId").textValue();
                    String srcVolumeKey = primaryVolumeNode.path("primaryKey").textValue();
                    String srcSnapshotName = null;
                    String srcSiteId = primaryVolumeNode.path("siteId").textValue();
                    srcVolInfo.setNodeName(srcNodeName);
                    srcVolInfo.setVolumeName(srcVolumeName);
                    srcVolInfo.setNodeId(srcProvNodeId);
                    srcVolInfo.setVolumePk(srcVolumeKey);
                    srcVolInfo.setSnapshotName(srcSnapshotName);
                    srcVolInfo.setSiteId(srcSiteId);
                }

                snapshotInfo.setSrcVolume(srcVolInfo);
                snapshotInfo.setDestVolume(dstVolInfo);
                snapshotInfo.setStorageType("ibmsvc");

                snapshotCopies.addSnapshot(snapshotInfo);
            }
        }
        return snapshotCopies.getVersionCopies();
    }

    /**
     * Converts one storage snapshot node into a SnapshotInfo; both storage lookup paths use it.
     * The destination node id comes from "storageServerId", not "providerNodeId", so site checks
     * key on the storage server. The storage type is read from the node rather than fixed, so the
     * storages map is looked up under whatever type the catalog records.
     */
    private SnapshotInfo getStorageSnapshotInfoFromPropertyNode(JsonNode snapshotNode) {
        JsonNode propertyNode = snapshotNode.path("properties");
        SnapshotInfo snapshotInfo = new SnapshotInfo();
        // policy Name
        JsonNode protectionNode = propertyNode.path("protectionInfo");
        String policyName = protectionNode.path("policyName").textValue();
        String subPolicyName = protectionNode.path("subPolicyName").textValue();
        String subPolicyType = protectionNode.path("subPolicyType").textValue();
        long protectionTime = protectionNode.path("protectionTime").asLong();
        long sessionId = propertyNode.path("sessionId").asLong();
        String pk = propertyNode.path("pk").textValue();

        snapshotInfo.setPolicyName(policyName);
        snapshotInfo.setSubPolicyName(subPolicyName);
        snapshotInfo.setSessionId(sessionId);
        snapshotInfo.setSubPolicyType(subPolicyType);
        snapshotInfo.setProtectionTime(protectionTime);
        snapshotInfo.setPrimaryKey(pk);
        snapshotInfo.setVersionUuid(pk);
        // The replication id is set only when the property exists; otherwise it stays null and is
        // carried into CopyInfo as null.
        if (!propertyNode.path("snapshotReplicationId").isMissingNode()) {
            snapshotInfo.setSnapshotReplicationId(propertyNode.path("snapshotReplicationId").textValue());
        }

        String storageServerId = propertyNode.path("storageServerId").textValue();
        String dstProvNodeId = propertyNode.path("storageServerId").textValue();
        String dstProvNodeName = propertyNode.path("host").textValue();
        String destSnapshotName = propertyNode.path("name").textValue();
        String destSiteId = propertyNode.path("siteId").textValue();
        String dstVolumeKey = propertyNode.path("storageVolumeId").textValue();
        String dstVolumeName = propertyNode.path("storageVolumeName").textValue();

        VolumeInfo dstVolInfo = new VolumeInfo();
        dstVolInfo.setNodeId(dstProvNodeId);
        dstVolInfo.setNodeName(dstProvNodeName);
        dstVolInfo.setVolumePk(dstVolumeKey);
        dstVolInfo.setVolumeName(dstVolumeName);
        dstVolInfo.setSnapshotName(destSnapshotName);
        dstVolInfo.setSiteId(destSiteId);
        dstVolInfo.setStorageServerId(storageServerId);

        // primary volume information
        VolumeInfo srcVolInfo = new VolumeInfo();
        JsonNode primaryVolumeNode = protectionNode.path("primaryVolumeInfo");
        // A primary snapshot's source copies the destination volume and server ids but not the
        // host name, which stays null.
        if (primaryVolumeNode.isMissingNode()) {
            snapshotInfo.setPrimary(true);
            srcVolInfo.setVolumePk(dstVolumeKey);
            srcVolInfo.setVolumeName(dstVolumeName);
            srcVolInfo.setSnapshotName(destSnapshotName);
            srcVolInfo.setSiteId(destSiteId);
            srcVolInfo.setNodeId(dstProvNodeId);
            srcVolInfo.setStorageServerId(storageServerId);
        } else {
            String srcNodeName = primaryVolumeNode.path("nodeName").textValue();
            String srcVolumeName = primaryVolumeNode.path("name").textValue();
            String srcProvNodeId = primaryVolumeNode.path("providerNodeId").textValue();
            String srcVolumeKey = primaryVolumeNode.path("primaryKey").textValue();
            String srcSnapshotName = null;
            String srcSiteId = primaryVolumeNode.path("siteId").textValue();
            srcVolInfo.setNodeName(srcNodeName);
            srcVolInfo.setVolumeName(srcVolumeName);
            srcVolInfo.setNodeId(srcProvNodeId);
            srcVolInfo.setVolumePk(srcVolumeKey);
            srcVolInfo.setSnapshotName(srcSnapshotName);
            srcVolInfo.setSiteId(srcSiteId);
            // For a replica, the source storage server id reuses the primary volume's provider
            // node id.
            srcVolInfo.setStorageServerId(srcProvNodeId);
        }
        String storageType = propertyNode.path("storageType").textValue();
        snapshotInfo.setSrcVolume(srcVolInfo);
        snapshotInfo.setDestVolume(dstVolInfo);
        snapshotInfo.setStorageType(storageType);

        return snapshotInfo;
    }

    /**
     * Groups snapshots into version copies by the key sessionId_SUBPOLICYNAME_SUBPOLICYTYPE, with
     * both names upper-cased so that case differences still merge. Example: session 42 with
     * sub-policy "daily" and type "snapshot" gives key "42_DAILY_SNAPSHOT".
     */
    public static class SnapshotCopies {
        /**
         * HashMap, so the order of the copies returned by getVersionCopies is not defined.
         */
        private Map<String, List<SnapshotInfo>> copies = new HashMap<>();

        public void addSnapshot(SnapshotInfo snapshotInfo) {
            long sessionId = snapshotInfo.getSessionId();
            // Both sub-policy fields must be non-null; toUpperCase on a null value throws a
            // NullPointerException.
            String subPolicyName = snapshotInfo.getSubPolicyName().toUpperCase();
            String subPolicyType = snapshotInfo.getSubPolicyType().toUpperCase();
            String key = sessionId + "_" + subPolicyName + "_" + subPolicyType;

            List<SnapshotInfo> snapshots = copies.get(key);
            if (snapshots == null) {
                snapshots = new ArrayList<>();
                copies.put(key, snapshots);
            }
            snapshots.add(snapshotInfo);
        }

        /**
         * Builds one VersionCopy per group. The id joins the group's primary keys with "_" in
         * insertion order, so keys p1 and p2 give "p1_p2". Protection info and the primary flag
         * come from the first snapshot added, and each snapshot contributes one CopyInfo mapping.
         * The map is not cleared, so a repeated call rebuilds the same groups as new objects.
         */
        public List<VersionCopy> getVersionCopies() {
            List<VersionCopy> versionCopies = new ArrayList<>();
            for (Map.Entry<String, List<SnapshotInfo>> copy : copies.entrySet()) {
                VersionCopy versionCopy = new VersionCopy();
                List<SnapshotInfo> snapshots = copy.getValue();

                List<Object> mappings = new ArrayList<>();
                SnapshotInfo oneSnapshot = null;
                StringBuilder sbId = new StringBuilder();
                for (SnapshotInfo snapshotInfo : snapshots) {

                    // Every list holds at least one snapshot because addSnapshot creates a list
                    // only while adding to it, so oneSnapshot is never null below.
                    if (oneSnapshot == null) {
                        oneSnapshot = snapshotInfo;
                    }

                    CopyInfo copyInfo = new CopyInfo();
                    copyInfo.setSource(snapshotInfo.getSrcVolume());
                    copyInfo.setDestination(snapshotInfo.getDestVolume());
                    copyInfo.setSnapshotVersionUuid(snapshotInfo.getVersionUuid());
                    copyInfo.setSnapshotReplicationId(snapshotInfo.getSnapshotReplicationId());
                    copyInfo.setStorageType(snapshotInfo.getStorageType());
                    mappings.add(copyInfo);

                    if (sbId.length() > 0) {
                        sbId.append("" + "_");
                    }

                    sbId.append(snapshotInfo.getPrimaryKey());
                }

                versionCopy.setId(sbId.toString());

                VersionCopy.ProtectionInfo protectionInfo = new VersionCopy.ProtectionInfo();
                protectionInfo.setPolicyName(oneSnapshot.getPolicyName());
                protectionInfo.setSubPolicyName(oneSnapshot.getSubPolicyName());
                protectionInfo.setSubPolicyType(oneSnapshot.getSubPolicyType());
                protectionInfo.setProtectionTime(oneSnapshot.getProtectionTime());
                // Copy time is set to the protection time, since no separate copy time is read
                // from the catalog.
                protectionInfo.setCopyTime(oneSnapshot.getProtectionTime());

                versionCopy.setPrimary(oneSnapshot.isPrimary());
                versionCopy.setProtectionInfo(protectionInfo);
                versionCopy.setMappings(mappings);

                versionCopies.add(versionCopy);
            }
            return versionCopies;
        }
    }

    /**
     * One mapping of a version copy: the source and destination volumes of a single snapshot, plus
     * the ids and storage type that checkSiteId reads. toString prints only the two volumes.
     */
    public static class CopyInfo {
        private String snapshotVersionUuid;
        private String snapshotReplicationId;
        private VolumeInfo source;
        private VolumeInfo destination;
        private String storageType;

        public String getStorageType() {
            return storageType;
        }

        public void setStorageType(String storageType) {
            this.storageType = storageType;
        }

        public VolumeInfo getSource() {
            return source;
        }

        public void setSource(VolumeInfo source) {
            this.source = source;
        }

        public VolumeInfo getDestination() {
            return destination;
        }

        public void setDestination(VolumeInfo destination) {
            this.destination = destination;
        }

        public String getSnapshotVersionUuid() {
            return snapshotVersionUuid;
        }

        public void setSnapshotVersionUuid(String snapshotId) {
            this.snapshotVersionUuid = snapshotId;
        }

        public String getSnapshotReplicationId() {
            return snapshotReplicationId;
        }

        public void setSnapshotReplicationId(String snapshotReplicationId) {
            this.snapshotReplicationId = snapshotReplicationId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("source:" + source);
            sb.append("destination:" + destination);
            return sb.toString();
        }
    }

    /**
     * Volume and node details for one end of a snapshot copy. Which fields are filled depends on
     * the snapshot kind: the vserver name only for netapp, the storage server id only for storage
     * snapshots. toString prints the node, vserver and volume only.
     */
    public static class VolumeInfo {
        private String nodeName;
        private String nodeId;
        private String vServerName;
        private String storageServerId;
        private String volumeName;
        private String volumePk;
        private String snapshotName;
        private String siteId;

        public String getNodeName() {
            return nodeName;
        };

        public void setNodeName(String nodeName) {
            this.nodeName = nodeName;
        }

        public String getNodeId() {
            return nodeId;
        };

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        public String getvServerName() {
            return vServerName;
        };

        public void setvServerName(String vServerName) {
            this.vServerName = vServerName;
        }

        public String getStorageServerId() {
            return storageServerId;
        }

        public void setStorageServerId(String storageServerId) {
            this.storageServerId = storageServerId;
        }

        public String getVolumeName() {
            return volumeName;
        };

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        public String getVolumePk() {
            return volumePk;
        };

        public void setVolumePk(String volumePk) {
            this.volumePk = volumePk;
        }

        public String getSnapshotName() {
            return snapshotName;
        };

        public void setSnapshotName(String snapshotName) {
            this.snapshotName = snapshotName;
        }

        public String getSiteId() {
            return siteId;
        }

        public void setSiteId(String siteId) {
            this.siteId = siteId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("node:" + nodeName);
            sb.append(",vserver:" + vServerName);
            sb.append(",volume:" + volumeName);
            return sb.toString();
        }

    }

    /**
     * Intermediate record for a single catalog snapshot, consumed by SnapshotCopies. The primary
     * key builds the copy id, the version uuid goes into the mapping, and session id plus
     * sub-policy fields form the grouping key.
     */
    public static class SnapshotInfo {
        private String policyName;
        private String subPolicyName;
        private String subPolicyType;
        private long sessionId;
        private long protectionTime;
        private boolean primary;
        private String pk;
        private String versionUuid;
        private String snapshotReplicationId;
        private VolumeInfo srcVolume;
        private VolumeInfo destVolume;
        private String storageType;

        public String getStorageType() {
            return storageType;
        }

        public void setStorageType(String storageType) {
            this.storageType = storageType;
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

        public String getSubPolicyType() {
            return subPolicyType;
        }

        public void setSubPolicyType(String subPolicyType) {
            this.subPolicyType = subPolicyType;
        }

        public long getSessionId() {
            return sessionId;
        }

        public void setSessionId(long sessionId) {
            this.sessionId = sessionId;
        }

        public long getProtectionTime() {
            return protectionTime;
        }

        public void setProtectionTime(long protectionTime) {
            this.protectionTime = protectionTime;
        }

        public VolumeInfo getSrcVolume() {
            return srcVolume;
        }

        public void setSrcVolume(VolumeInfo srcVolume) {
            this.srcVolume = srcVolume;
        }

        public VolumeInfo getDestVolume() {
            return destVolume;
        }

        public void setDestVolume(VolumeInfo destVolume) {
            this.destVolume = destVolume;
        }

        public boolean isPrimary() {
            return primary;
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        /**
         * Private, yet the enclosing class can call it because Java allows access to a nested
         * class's private members.
         */
        private String getPrimaryKey() {
            return this.pk;
        }

        public String getVersionUuid() {
            return this.versionUuid;
        }

        public void setVersionUuid(String versionUuid) {
            this.versionUuid = versionUuid;
        }

        public String getSnapshotReplicationId() {
            return snapshotReplicationId;
        }

        public void setSnapshotReplicationId(String snapshotReplicationId) {
            this.snapshotReplicationId = snapshotReplicationId;
        }

        private void setPrimaryKey(String pk) {
            this.pk = pk;
        }
    }

    /**
     * Identifies a storage snapshot either by its own id or by a replication id;
     * getStorageSnapshotVersionCopies uses the replication id whenever it is non-null.
     */
    public static class StorageSnapshot {
        private String storageSnapshotId;
        private String snapshotReplicationId;

        public StorageSnapshot(String storageSnapshotId, String snapshotReplicationId) {
            this.storageSnapshotId = storageSnapshotId;
            this.snapshotReplicationId = snapshotReplicationId;
        }

        public String getStorageSnapshotId() {
            return storageSnapshotId;
        }

        public void setStorageSnapshotId(String storageSnapshotId) {
            this.storageSnapshotId = storageSnapshotId;
        }

        public String getSnapshotReplicationId() {
            return snapshotReplicationId;
        }

        public void setSnapshotReplicationId(String snapshotReplicationId) {
            this.snapshotReplicationId = snapshotReplicationId;
        }
    }
}
