/*
 * Condenses the protection catalog after a backup snapshot is removed. Each public entry point
 * first stores the given ProtectionCatalogProviderContext and, in most cases, the storage-only
 * flag in fields that the private helpers read. The snapshot record is then either marked as
 * logically deleted or deleted. If no live copy remains, the VM, datastore and database records
 * that name the snapshot are removed. Once no snapshot remains for the recovery point, every
 * record of that session and sub policy goes too, followed by the recovery point itself. All reads
 * and writes go through filter strings built by ApiFilterUtils.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogObject;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServerInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DiscoverResult;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DisksInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VolumeInfo;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.melrotra.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.melrotra.dp.xsb.serviceprovider.commons.type.IBMReplicationInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNetwork;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNIC;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogCondense {
	
	protected static final Logger logger = LoggerFactory.getLogger(CatalogCondense.class);
	/**
	 * Dotted names address nested fields of catalog records inside filter strings;
	 * protectionInfo.subPolicyName, for example, selects records by the sub policy stored in their
	 * protection info.
	 */
	private static final String PROTECTION_INFO_SNAPSHOT_IDS = "protectionInfo.snapshotIds";
	protected static final String PROTECTION_INFO_FLASHCOPY_IDS = "protectionInfo.flashCopyIds";
	protected static final String PROTECTION_INFO_VOLUME_SNAPSHOT_IDS = "protectionInfo.volumeSnapshotIds";
    protected static final String PROTECTION_INFO_EMCVNXSNAPSHOT_IDS = "protectionInfo.emcVnxSnapshotIds";
    private static final String PROTECTION_INFO_CLOUDSNAPSHOT_IDS = "protectionInfo.cloudSnapshotIds";
    /**
     * Matched with the IN operator against the storageSnapshotId of each entry in
     * protectionInfo.storageSnapshots, so one record can name several storage snapshots.
     */
    private static final String PROTECTION_INFO_STORAGECATALOGSNAPSHOT_IDS = "protectionInfo.storageSnapshots.storageSnapshotId";

	private static final String SUB_POLICY_NAME = "protectionInfo.subPolicyName";
	private static final String SUB_POLICY_TYPE = "protectionInfo.subPolicyType";

	/**
	 * Primary-key field, used by every single-record update, delete and lookup in this class.
	 */
	protected static final String PRIMARY_KEY = "pk";
	private static final String VERSION_UUID = "versionUUID";
	protected static final String SESSION_ID = "sessionId";
	protected static final String RECOVERY_POINT = "recoveryPoint";
	private static final String CONSISTENCY_GROUP_SNAPSHOTID = "storageConsistencyGroupSnapshotId";
    /**
     * No constructor sets this. Public entry points assign it before any helper runs, and
     * deleteStorageCatalogSnapshot relies on a value left by an earlier call.
     */
    protected ProtectionCatalogProviderContext catalogProviderContext;
    /**
     * When true, VMware and database records are kept and only storage records are removed.
     * deleteStorageCatalogSnapshot and deleteStorageConsistencyGroupSnapshotBySessionId do not
     * reset it, so they see the value from the previous call.
     */
    protected boolean storageOnly = false;
    /**
     * Only containsKey is used, keyed by storage snapshot name; the values are ignored. While it
     * is null, deleteStorageCatalogSnapshot preserves no offload records.
     */
    private HashMap<String,String> cloudOnlyMap;
    public void setCloudOnlyMap(HashMap<String,String> cloudOnlyMap) {
		this.cloudOnlyMap = cloudOnlyMap;
	}

	/**
	 * Records that correspond to an offloaded snapshot that should not be
	 * condensed yet.
	 */
	private Map <StorageCatalogObject, String> preservedOffloadRecs = new HashMap<StorageCatalogObject, String>();
	
	/**
	 * Returns the live map, not a copy. Values are always null, so the map acts as a set of
	 * records, and nothing in this class ever removes an entry, so entries build up across calls
	 * on one instance.
	 */
	public Map <StorageCatalogObject, String> getPreservedOffloadRecs() {
		return preservedOffloadRecs;
	}

	/**
	 * The order matters: the snapshot is marked or deleted before copies are counted, so it never
	 * counts as its own copy. Suppose primary P and copy C share a versionUUID. Condensing P sets
	 * P's flag, C still counts, and the method returns. Condensing C later deletes C, the count is
	 * 0, and P is found and condensed.
	 */
	public void condenseSnapshot(NetappSnapshot netappSnapshot, ProtectionCatalogProviderContext catalogContext, boolean netappOnly, boolean deferredDeletion) {
		logger.info("Processing snapshot for condensing:" + netappSnapshot.getPrimaryKey() + ":" + netappOnly);
		catalogProviderContext = catalogContext;
		storageOnly = netappOnly;
		
        // A primary only gets its lowest flags bit set and stays in the catalog; a copy is deleted
        // from both collections.
        deleteSnapshot(netappSnapshot);
        if (doesSnapshotHaveCopies(netappSnapshot)) {
        	logger.info("Snapshot have copies. Not condensing protected objects now: " + netappSnapshot.getPrimaryKey());
        	return;
        }
        
        NetappSnapshot primarySnapshot = netappSnapshot;
        // A copy points back to its primary through the shared versionUUID. If no record with that
        // id is left, there is nothing more to condense.
        if (!isPrimarySnapshot(netappSnapshot)) {
        	logger.info("This is a copy snapshot. Finding primary snapshot");
        	primarySnapshot = getPrimarySnapshot(netappSnapshot);
        	if (primarySnapshot == null) {
        		logger.info("No primary snapshots found for :" + netappSnapshot.getPrimaryKey());
        		return;
        	}
        	logger.info("A primary snapshot found:" + primarySnapshot.getPrimaryKey());
        }
        logger.info("Snapshot does not have copies. Proceeding with condense");
        // A netappOnly run leaves VM and datastore records in place and goes straight to the
        // recovery-point check.
        if (!netappOnly) {
            condenseVMs(primarySnapshot);
            condenseDatastores(primarySnapshot);
        }
		// For a primary this sets the flag again rather than deleting the record. The record is
		// finally removed by deleteSnapshots once the whole recovery point is cleared.
		deleteSnapshot(primarySnapshot);
		
		// The recovery point comes from the primary, because a copy's record has already been
		// deleted.
		String recPointPk = primarySnapshot.getRecoveryPoint();
        // Counts live snapshots of every kind for this recovery point; one left anywhere keeps all
        // session objects in place.
        if (!(isAnySnapshotRemainingForRecoveryPoint(recPointPk))) {
        	logger.info("No more snapshots remaining for recovery point. Removing all objects for recovery point");
        	String deferralSubpolicyName = null;
        	// Used only when the recovery point record itself has no sub policy name; see
        	// removeAllObjectsForRecoveryPoint.
        	if (deferredDeletion) {
        		deferralSubpolicyName = primarySnapshot.getProtectionInfo().getSubPolicyName();
        	}
        	// Takes the recovery point path only for a non-empty key. A null or empty key falls
        	// through to the session and sub policy fallback below.
        	if (recPointPk != null && !recPointPk.isEmpty())
        		removeAllObjectsForRecoveryPoint(recPointPk, deferralSubpolicyName);
        	else {
        		// Reads the sub policy from the snapshot that was passed in, not from the resolved
        		// primary.
        		String subPolicyName = netappSnapshot.getProtectionInfo().getSubPolicyName();
        		String subPolicyType = netappSnapshot.getProtectionInfo().getSubPolicyType();
        		
        		// Without a recovery point, vault and mirror objects are removed by session and sub policy
        		if (subPolicyName != null && (subPolicyType.equals("VAULT") || subPolicyType.equals("MIRROR"))) 
        			removeAllObjects(netappSnapshot.getSessionId(), subPolicyName);
        	}
        } else {
        	logger.info("More snapshots remaining for recovery point. Not deleting objects now.");
        }
	}
	
	/**
	 * Unlike condenseSnapshot, copies are counted once and the result is passed to deleteSnapshot.
	 * A primary is therefore flagged only while copies exist and deleted outright otherwise.
	 */
	public void condenseStorageCatalogSnapshot(StorageCatalogSnapshot storageCatalogSnapshot, 
			ProtectionCatalogProviderContext catalogContext, boolean commonStorageOnly) {
		catalogProviderContext = catalogContext;
		storageOnly = commonStorageOnly;
		logger.info("Processing snapshot for condensing:" + storageCatalogSnapshot.getName() + ":" + storageOnly);
		
		// Counts live records with the same snapshotReplicationId on any other storage server, so
		// the record being condensed never counts itself even before it is deleted.
		boolean haveCopies = doesSnapshotHaveCopies(storageCatalogSnapshot);
        deleteSnapshot(storageCatalogSnapshot,haveCopies);
        if (haveCopies) {
        	logger.info("Snapshot has copies. Not condensing protected objects now: " + storageCatalogSnapshot.getPrimaryKey());
        	return;
        }
        
        StorageCatalogSnapshot primarySnapshot = storageCatalogSnapshot;
        // Reaching this branch means no live record remains on another server, so any primary
        // still present carries the logical-delete flag.
        if (!isPrimarySnapshot(storageCatalogSnapshot)) {
        	logger.info("This is a copy snapshot. Finding primary snapshot");
        	primarySnapshot = getPrimarySnapshot(storageCatalogSnapshot);
        	if (primarySnapshot == null) {
        		logger.info("No primary snapshots found for :" + storageCatalogSnapshot.getPrimaryKey());
        		return;
        	}
        	
        	logger.info("A primary snapshot found:" + primarySnapshot.getPrimaryKey());
        	// The single-argument overload counts copies again. With the copy already gone, the
        	// flagged primary is usually deleted here rather than flagged again.
        	deleteSnapshot(primarySnapshot);
        }
        logger.info("Snapshot does not have copies. Proceeding with condense");
        // In storage-only mode nothing but storage records and the recovery point objects below
        // are touched.
        if (!storageOnly) {
        	//Check to see if the snapshot is OFFLOAD; if yes, we shouldn't be condensing this one 
			boolean isOffloaded = isStorageSnapshotOffloaded(primarySnapshot);

			// An offloaded snapshot keeps its VM, datastore and database records, but the
			// recovery-point check below still runs.
			if (!isOffloaded) {
				condenseVMs(primarySnapshot);
				condenseDatastores(primarySnapshot);
				condenseDatabases(primarySnapshot);
			} else logger.info("Storage snapshot="+primarySnapshot.getVersionUUID()+" lives in the cloud and will not be condensed");
        }
		
		// No deferral sub policy is passed, so the recovery point's own sub policy name, possibly
		// null, decides the filter.
		String recPointPk = primarySnapshot.getRecoveryPoint();
        if (!(isAnySnapshotRemainingForRecoveryPoint(recPointPk))) {
        	logger.info("No more snapshots remaining for recovery point. Removing all objects for recovery point");
        	removeAllObjectsForRecoveryPoint(recPointPk, null);
        } else {
        	logger.info("More snapshots remaining for recovery point. Not deleting objects now.");
        }
	}
	
	/**
	 * Deletes the snapshot from the catalog, preserving the offload records of an offloaded snapshot
	 * and removing the logically deleted primary snapshot of a copy.
	 * @param storageCatalogSnapshot
	 */
	public void deleteStorageCatalogSnapshot(StorageCatalogSnapshot storageCatalogSnapshot) {
		// Sets neither catalogProviderContext nor storageOnly; it uses the values left by the last
		// entry point, so one of them must have run first on this instance.
		logger.info("Processing snapshot for deletion:" + storageCatalogSnapshot.getName());
		
		// Counted before any deletion, so the snapshot's own record is still present but excluded
		// because the count only looks at other storage servers.
		boolean haveCopies = doesSnapshotHaveCopies(storageCatalogSnapshot);
		// Both conditions must hold: the snapshot name is a key of cloudOnlyMap, and its sub
		// policy type is OFFLOAD. A SNAPSHOT-type record with a listed name is not preserved.
		if (cloudOnlyMap != null && cloudOnlyMap.containsKey(storageCatalogSnapshot.getName())
				&& storageCatalogSnapshot.getProtectionInfo().getSubPolicyType().equals("OFFLOAD")) {
			logger.info("Preserving catalog snapshot for offloaded snapshot="+storageCatalogSnapshot.getPrimaryKey());
			preserveOffloadRecords(storageCatalogSnapshot);
		}
        // Preservation only records objects in memory; the snapshot record itself is still flagged
        // or deleted here.
        deleteSnapshot(storageCatalogSnapshot,haveCopies);
        if (haveCopies) {
        	logger.info("Snapshot has copies. Not deleting protected object now: " + storageCatalogSnapshot.getPrimaryKey());
        	return;
        }
        
        StorageCatalogSnapshot primarySnapshot = storageCatalogSnapshot;
        // Unlike the condense paths, this removes no VM or database records and never checks the
        // recovery point.
        if (!isPrimarySnapshot(storageCatalogSnapshot)) {
        	logger.info("This is a copy snapshot. Finding primary snapshot");
        	primarySnapshot = getPrimarySnapshot(storageCatalogSnapshot);
        	if (primarySnapshot == null) {
        		logger.info("No primary snapshots found for :" + storageCatalogSnapshot.getPrimaryKey());
        		return;
        	}
        	
        	logger.info("A primary snapshot found:" + primarySnapshot.getPrimaryKey());
        	// Removes the primary only if its flags still equal exactly 1, the value the
        	// logical-delete marking gives a record whose flags were 0.
        	deleteLogicallyDeleteSnapshot(primarySnapshot);
        }
	}
	
	/**
	 * Save offloaded records of the same session and recovery point, so that the recovery point
	 * is not deleted while they are preserved.
	 * @param scSnap
	 */
	private void preserveOffloadRecords(StorageCatalogSnapshot scSnap) {
		// Session id plus the recovery point in protection info select every snapshot and volume
		// record of the same backup. The same filter string is reused for the volume query.
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(SESSION_ID, "=", scSnap.getSessionId());
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "protectionInfo.recoveryPoint", "=", scSnap.getProtectionInfo().getRecoveryPoint() );
		String snapshotCopyFilter = ApiFilterUtils.getFilterString(filterSpec);
		List<StorageCatalogSnapshot> scss = (List<StorageCatalogSnapshot>) catalogProviderContext.query(
				new StorageCatalogSnapshot(), snapshotCopyFilter, null, 0, 4096, null);
		// Only OFFLOAD records are kept; SNAPSHOT records of the same session are skipped.
		// isRecoveryPointPreserved later reads the recovery point of each kept record.
		for (StorageCatalogSnapshot scs : scss) {
			if (scs.getProtectionInfo().getSubPolicyType().equals("OFFLOAD")) {
				preservedOffloadRecs.put(scs,null);
				logger.info("Preserving offload snapshot record="+scs.getName());
			}
		}
		//Do the same with storage catalog volumes
		List<StorageCatalogVolume> scvs = (List<StorageCatalogVolume>) catalogProviderContext.query(new StorageCatalogVolume(), snapshotCopyFilter, null, 0, 4096, null);
		// Volumes go into the same map as snapshots, so a preserved offload volume alone is enough
		// to keep the recovery point.
		for (StorageCatalogVolume scv : scvs) {
			if (scv.getProtectionInfo().getSubPolicyType().equals("OFFLOAD")) {
				preservedOffloadRecs.put(scv,null);
				logger.info("Preserving offload volume record="+scv.getName());
			}
		}
	}
	
	/**
	 * Only the group record, matched by primary key, is deleted. The storage-only flag is stored
	 * for later calls but plays no part here.
	 */
	public void condenseStorageConsistencyGroup(StorageCatalogConsistencyGroup grp, ProtectionCatalogProviderContext catalogContext, boolean ibmsvcOnly) {
		catalogProviderContext = catalogContext;
		storageOnly = ibmsvcOnly;
		logger.info("Processing consistency group for condensing:" + grp.getPrimaryKey() + ":" + ibmsvcOnly);
		deleteStorageConsistencyGroup(grp);
	}
	
	/**
	 * Deletes the group record by its primary key exactly as condenseStorageConsistencyGroup does;
	 * the session id appears only in the log line.
	 */
	public void condenseStorageConsistencyGroupSnapshotBySessionId(StorageCatalogConsistencyGroup grp, ProtectionCatalogProviderContext catalogContext, boolean ibmsvcOnly) {
		catalogProviderContext = catalogContext;
		storageOnly = ibmsvcOnly;
		logger.info("Processing consistency group snapshot for condensing:" + grp.getSessionId() + ":" + ibmsvcOnly);
		deleteStorageConsistencyGroup(grp);
	}
	
	/**
	 * True when any record with the same versionUUID still has flags 0. Because deleteSnapshot
	 * runs first, the snapshot itself has either flags with bit 1 set or no record.
	 */
	private boolean doesSnapshotHaveCopies(NetappSnapshot netappsnapshot) {
		String snapshotVersionUuid = netappsnapshot.getVersionUUID();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId(VERSION_UUID, "=", snapshotVersionUuid);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "flags", "=", 0);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		long totalRecords = catalogProviderContext.getTotalRecords(netappsnapshot, snapshotFilter);
		if (totalRecords > 0 )
			return true;
		return false;
	}
	/**
	 * Matches records with the same snapshotReplicationId and flags 0, excluding the snapshot's
	 * own storage server through the <> operator.
	 */
	private boolean doesSnapshotHaveCopies(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotId = storageCatalogSnapshot.getSnapshotReplicationId();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId("snapshotReplicationId", 
				"=", snapshotId);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "flags", "=", 0);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "storageServerId", "<>",  storageCatalogSnapshot.getStorageServerId());
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		long totalRecords = catalogProviderContext.getTotalRecords(storageCatalogSnapshot, snapshotFilter);
		if (totalRecords > 0 )
			return true;
		return false;
	}
	
	/**
	 * Counts every record with the replication id, whatever its flags or server. Zero means
	 * neither a live nor a logically deleted record is left.
	 */
	private long getSnapshotCount(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotId = storageCatalogSnapshot.getSnapshotReplicationId();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId("snapshotReplicationId", 
				"=", snapshotId);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		return catalogProviderContext.getTotalRecords(storageCatalogSnapshot, snapshotFilter);
	}

	/**
	 * A primary is never physically deleted here: its flags are updated with the BASEONLY and then
	 * the VERSIONONLY criteria. A copy is deleted with BASEANDVERSION.
	 */
	private void deleteSnapshot(NetappSnapshot netappSnapshot) {
		String snapshotPk = netappSnapshot.getPrimaryKey();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshotPk);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);

        boolean isPrimary = isPrimarySnapshot(netappSnapshot);
        if (isPrimary) {
        	// The compound OR unboxes the Long, so getFlags must not return null. For example,
        	// flags 0 becomes 1 and flags 2 becomes 3.
        	Long flags = netappSnapshot.getFlags();
        	flags |= 1L;
        	Map<String, Object> updateData = new HashMap<String, Object>();
        	updateData.put("flags", flags);
        	logger.info("Updating snapshot as logically deleted:" + netappSnapshot.getPrimaryKey());
        	catalogProviderContext.update(netappSnapshot, snapshotFilter, updateData, CollectionCriteria.BASEONLY.name());
        	catalogProviderContext.update(netappSnapshot, snapshotFilter, updateData, CollectionCriteria.VERSIONONLY.name());
        } else {
        	logger.info("Deleting snapshot from catalog:" + netappSnapshot.getPrimaryKey());
        	catalogProviderContext.delete(netappSnapshot, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
        }
	}

	/**
	 * Counts copies before delegating, for callers that have not already done so.
	 */
	private void deleteSnapshot(StorageCatalogSnapshot storageCatalogSnapshot) {
		boolean haveCopies = doesSnapshotHaveCopies(storageCatalogSnapshot);
		deleteSnapshot(storageCatalogSnapshot,haveCopies);
	}
	
	/**
	 * Flags the record only when it is a primary with live copies. A primary without copies and
	 * any copy are deleted, e.g. a primary with one copy on another server gets flags 0 turned
	 * into 1.
	 */
	public void deleteSnapshot(StorageCatalogSnapshot storageCatalogSnapshot, boolean haveCopies) {
		String snapshotPk = storageCatalogSnapshot.getPrimaryKey();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshotPk);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);

        boolean isPrimary = isPrimarySnapshot(storageCatalogSnapshot);
        // Both conditions must hold; a primary whose copies are all gone is deleted immediately
        // instead of lingering as logically deleted.
        if (isPrimary && haveCopies) {
        	Long flags = storageCatalogSnapshot.getFlags();
        	flags |= 1L;
        	Map<String, Object> updateData = new HashMap<String, Object>();
        	updateData.put("flags", flags);
        	logger.info("Updating snapshot as logically deleted:" + storageCatalogSnapshot.getPrimaryKey());
        	catalogProviderContext.update(storageCatalogSnapshot, snapshotFilter, updateData, CollectionCriteria.BASEONLY.name());
        	catalogProviderContext.update(storageCatalogSnapshot, snapshotFilter, updateData, CollectionCriteria.VERSIONONLY.name());
        } else {
        	logger.info("Deleting snapshot from catalog:" + storageCatalogSnapshot.getPrimaryKey());
        	catalogProviderContext.delete(storageCatalogSnapshot, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
        }
	}

	/**
	 * Matches on primary key and flags equal to 1, so a primary that is live again or carries
	 * other flag bits is left untouched.
	 */
	private void deleteLogicallyDeleteSnapshot(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotPk = storageCatalogSnapshot.getPrimaryKey();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshotPk);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "flags", "=", 1);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
        isPrimarySnapshot(storageCatalogSnapshot);
        logger.info("Deleting logically deleted snapshot from catalog:" + storageCatalogSnapshot.getPrimaryKey());
        catalogProviderContext.delete(storageCatalogSnapshot, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Deletes by primary key without checking copies, primaries or offload status.
	 */
	private void deleteStorageSnapshot(StorageCatalogSnapshot snapshot) {
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshot.getPrimaryKey());
		String snapshotCopyFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(snapshot, snapshotCopyFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * The storageOnly parameter shadows the field of the same name. Child snapshots are found
	 * through the group snapshot's storageConsistencyGroupSnapshotId.
	 */
	private void deleteConsistencyGroupStorageSnapshotChildren(StorageCatalogConsistencyGroupSnapshot snapshot, boolean storageOnly) {
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(CONSISTENCY_GROUP_SNAPSHOTID, "=", snapshot.getStorageConsistencyGroupSnapshotId());
		String snapshotCopyFilter = ApiFilterUtils.getFilterString(filterSpec);
		List<StorageCatalogSnapshot> snapshots = (List<StorageCatalogSnapshot>) catalogProviderContext.query(
				new StorageCatalogSnapshot(), snapshotCopyFilter, null, 0, 4096, null);
		// Each child goes through the full deletion path, including offload preservation. Its VM,
		// datastore and database records are removed only when getSnapshotCount finds no record
		// left with its replication id.
		for (StorageCatalogSnapshot snap : snapshots) {
			deleteStorageCatalogSnapshot(snap);
			//Remove vms etc if no catalog record remains for the snapshot
			
			if (!storageOnly && getSnapshotCount(snap) == 0) {
				condenseVMs(snap);
				condenseDatastores(snap);
				condenseDatabases(snap);
			}
		}
	}

	/**
	 * Children are handled first while the group snapshot still exists; the group snapshot record
	 * itself is then deleted by primary key.
	 */
	private void deleteConsistencyGroupStorageSnapshot(
			StorageCatalogConsistencyGroupSnapshot snapshot, boolean storageOnly) {
		deleteConsistencyGroupStorageSnapshotChildren(snapshot, storageOnly);
		
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshot.getPrimaryKey());
		String snapshotCopyFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(snapshot, snapshotCopyFilter, CollectionCriteria.BASEANDVERSION.name());
	}
	
	/**
	 * Removes only the group record; snapshots belonging to the group are handled by the snapshot
	 * paths.
	 */
	private void deleteStorageConsistencyGroup(
			StorageCatalogConsistencyGroup grp) {
		String pk = grp.getPrimaryKey();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpec);
        catalogProviderContext.delete(grp, filter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Removes every consistency group snapshot record carrying the group's session id. It leaves
	 * the child storage snapshots and the recovery point alone, and does not change storageOnly.
	 */
	public void deleteStorageConsistencyGroupSnapshotBySessionId(StorageCatalogConsistencyGroup grp, ProtectionCatalogProviderContext catalogContext) {
		catalogProviderContext = catalogContext;
		Long sessionId = grp.getSessionId();
		StorageCatalogConsistencyGroupSnapshot consistencyGroupSnapshot = new 
				StorageCatalogConsistencyGroupSnapshot();
		
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(SESSION_ID, "=", sessionId);
		String sessionIdFilter = ApiFilterUtils.getFilterString(filterSpec);

		catalogProviderContext.delete(consistencyGroupSnapshot, sessionIdFilter, CollectionCriteria.BASEANDVERSION.name());
	}
	
	/**
	 * A record with no protection info is never primary. One without primary volume info always
	 * is, and otherwise the primary flag must be true, e.g. a volume set with a null flag counts
	 * as a copy.
	 */
	private boolean isPrimarySnapshot(NetappSnapshot netappSnapshot) {
		ProtectionInfo protectionInfo = netappSnapshot.getProtectionInfo();
		if (protectionInfo != null) {
			if (protectionInfo.getPrimaryVolumeInfo() == null || (protectionInfo.isPrimary() != null && protectionInfo.isPrimary() == true))
				return true;
		}
		return false;
	}

	private boolean isPrimarySnapshot(
			StorageCatalogSnapshot storageCatalogSnapshot) {
		ProtectionInfo protectionInfo = storageCatalogSnapshot.getProtectionInfo();
		if (protectionInfo != null) {
			if (protectionInfo.getPrimaryVolumeInfo() == null || (protectionInfo.isPrimary() != null && protectionInfo.isPrimary() == true))
				return true;
		}
		return false;
	}
	
	/**
	 * Takes the first record with the versionUUID without checking the primary flag. After
	 * doesSnapshotHaveCopies returned false, any match has nonzero flags, such as the flagged
	 * primary.
	 */
	private NetappSnapshot getPrimarySnapshot(NetappSnapshot netappSnapshot) {
		String snapshotVersionUuid = netappSnapshot.getVersionUUID();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId(VERSION_UUID, "=", snapshotVersionUuid);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		List<DTOBase> snapshots = (List<DTOBase>) catalogProviderContext.query(netappSnapshot, snapshotFilter, null, 0, 1, null);
		if (snapshots.size() > 0) {
			return (NetappSnapshot) snapshots.get(0);
		}
		return null;
	}

	/**
	 * Unlike the NetApp variant, the filter also requires protectionInfo.primary to be true, so a
	 * stray copy cannot be returned.
	 */
	private StorageCatalogSnapshot getPrimarySnapshot(
			StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotReplicationId = storageCatalogSnapshot.getSnapshotReplicationId();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId("snapshotReplicationId", "=", snapshotReplicationId);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "protectionInfo.primary", "=", true);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		List<DTOBase> snapshots = (List<DTOBase>) catalogProviderContext.query(storageCatalogSnapshot, snapshotFilter, null, 0, 1, null);
		if (snapshots.size() > 0) {
			return (StorageCatalogSnapshot) snapshots.get(0);
		}
		return null;
	}

	/**
	 * Sets the context as a side effect, and reads every OFFLOAD storage snapshot first before
	 * filtering by name.
	 */
	public List<StorageCatalogSnapshot> getOffloadStorageSnapshots(ProtectionCatalogProviderContext catalogContext, String cgName) {
		this.catalogProviderContext = catalogContext;
		List<StorageCatalogSnapshot> scss = new ArrayList<StorageCatalogSnapshot>();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("protectionInfo.subPolicyType", "=", "OFFLOAD");
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		List<DTOBase> snapshots = (List<DTOBase>) catalogProviderContext.query(new StorageCatalogSnapshot(), snapshotFilter, null, 0, 4096, null);
		for (DTOBase snapshot : snapshots) {
			// A plain prefix test, so a group named cg1 also selects snapshots whose names start
			// with cg10.
			if (snapshot.getName().startsWith(cgName))
				scss.add((StorageCatalogSnapshot) snapshot);
		}
		return scss;
	}

	/**
	 * Returns the SNAPSHOT storage snapshots whose name contains both the consistency group name
	 * and "restore-of".
	 * @param catalogContext
	 * @param cgName - Name of the storage catalog consistency group
	 * @return List of matching storage snapshots.
	 */
	public List<StorageCatalogSnapshot> getOrphanedStorageSnapshots(ProtectionCatalogProviderContext catalogContext, String cgName) {
		// Sets the context as a side effect, like getOffloadStorageSnapshots.
		this.catalogProviderContext = catalogContext;
		List<StorageCatalogSnapshot> scss = new ArrayList<StorageCatalogSnapshot>();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("protectionInfo.subPolicyType", "=", "SNAPSHOT");
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		List<DTOBase> snapshots = (List<DTOBase>) catalogProviderContext.query(new StorageCatalogSnapshot(), snapshotFilter, null, 0, 4096, null);
		for (DTOBase snapshot : snapshots) {
			// Both tests are substring tests, so the group name and the marker can appear anywhere
			// in the snapshot name.
			if (snapshot.getName().contains(cgName) && snapshot.getName().contains("restore-of"))
				scss.add((StorageCatalogSnapshot) snapshot);
		}
		return scss;
	}

    /**
     * Checks whether the only base record with this version UUID has subPolicyType = OFFLOAD
     * @param storageCatalogSnapshot
     * @return Whether or not this snapshot lives in the cloud
     */
	private boolean isStorageSnapshotOffloaded(StorageCatalogSnapshot storageCatalogSnapshot) {
		String versionUUID = storageCatalogSnapshot.getVersionUUID();
		
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId(VERSION_UUID, "=", versionUUID);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		List<DTOBase> snapshots = (List<DTOBase>) catalogProviderContext.query(storageCatalogSnapshot, snapshotFilter, null, 0, 2, CollectionCriteria.BASEONLY.name());
		// Zero records, or two or more, mean not offloaded. Only a single OFFLOAD record returns
		// true.
		if (snapshots.size() != 1) return false;
		StorageCatalogSnapshot scs = (StorageCatalogSnapshot) snapshots.get(0);
		if (!scs.getProtectionInfo().getSubPolicyType().equals("OFFLOAD")) 
			return false;
		else
			return true;
	}

	/**
	 * Deletes every VM record whose protectionInfo.snapshotIds contains this snapshot's
	 * versionUUID.
	 */
	private void condenseVMs(NetappSnapshot netappSnapshot) {
		String snapshotVersionUuid = netappSnapshot.getVersionUUID();
		VsphereVM vsphereVM = new VsphereVM();
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(snapshotVersionUuid);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_SNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vsphereVM, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Storage catalog snapshots are matched by their storageSnapshotId, not the versionUUID used
	 * for NetApp snapshots.
	 */
	private void condenseVMs(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotId = storageCatalogSnapshot.getStorageSnapshotId();
		VsphereVM vsphereVM = new VsphereVM();
		
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(snapshotId);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_STORAGECATALOGSNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vsphereVM, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Removes OS volume records tied to the storage snapshot through the same storageSnapshots
	 * field as VMs.
	 */
	private void condenseOsVolumes(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotId = storageCatalogSnapshot.getStorageSnapshotId();
		VolumeInfo vol = new VolumeInfo();
		
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(snapshotId);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_STORAGECATALOGSNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vol, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	
	/**
	 * OS volumes go first, then the database records that share the storage snapshot id.
	 */
	private void condenseDatabases(StorageCatalogSnapshot storageCatalogSnapshot) {
		condenseOsVolumes(storageCatalogSnapshot);
		String snapshotId = storageCatalogSnapshot.getStorageSnapshotId();
		InstanceInfo.DatabaseInfo db = new InstanceInfo.DatabaseInfo();
		
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(snapshotId);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_STORAGECATALOGSNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(db, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	
	
	/**
	 * Same storage snapshot id filter as condenseVMs, applied to datastore records.
	 */
	private void condenseDatastores(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotId = storageCatalogSnapshot.getStorageSnapshotId();
		VsphereDatastore vsphereDatastore = new VsphereDatastore();
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(snapshotId);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_STORAGECATALOGSNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vsphereDatastore, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}



	/**
	 * Same versionUUID filter as condenseVMs for NetApp snapshots.
	 */
	private void condenseDatastores(NetappSnapshot netappSnapshot) {
		String snapshotVersionUuid = netappSnapshot.getVersionUUID();
		VsphereDatastore vsphereDatastore = new VsphereDatastore();
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(snapshotVersionUuid);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_SNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vsphereDatastore, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}
	
	/**
	 * Three checks in order, and the first hit returns true: live NetApp snapshots (flags 0), the
	 * other-storage hook, then storage catalog snapshots. The last check has no flags filter, so
	 * even a logically deleted storage snapshot keeps the recovery point alive.
	 */
	protected boolean isAnySnapshotRemainingForRecoveryPoint(String recPointPk) {
		NetappSnapshot netappSnapshot = new NetappSnapshot();
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(RECOVERY_POINT, "=", recPointPk);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "flags", "=", 0);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpecs);
		logger.info("Snapshot remaining filter:" + snapshotFilter);
		long totalRecords = catalogProviderContext.getTotalRecords(netappSnapshot, snapshotFilter);
		logger.info("Number of records returned:" + totalRecords);
		if (totalRecords > 0) {
			return true;
		}

		// Returns false in this class, so only the NetApp and storage catalog counts decide.
		if (isOtherStorageSnapshotRemaining(recPointPk)) {
			return true;
		}

		// A flagged NetApp primary alone does not count, so a recovery point holding only flagged
		// NetApp records is reported as empty.
		StorageCatalogSnapshot storageSnap = new StorageCatalogSnapshot();
		filterSpecs = ApiFilterUtils.getFilterSpecWithSessionId(RECOVERY_POINT, "=", recPointPk);
		snapshotFilter = ApiFilterUtils.getFilterString(filterSpecs);
		logger.info("storage snapshot filter:" + snapshotFilter);
		totalRecords = catalogProviderContext.getTotalRecords(storageSnap, snapshotFilter);
		if (totalRecords > 0) {
			return true;
		}
		
		return false;
	}

	/**
	 * A missing recovery point stops the whole cleanup: no session objects, recovery point or
	 * snapshot records are removed.
	 */
	protected void removeAllObjectsForRecoveryPoint(String recPointPk, String deferralSubpolicyName) {
		RecoveryPoint recoveryPoint = getRecoveryPoint(recPointPk);
		if (recoveryPoint == null) {
			logger.warn("Failed to find a recovery point:" + recPointPk);
			return;
		}

		// The recovery point record supplies the session and sub policy that every later delete
		// filters on.
		Long sessionId = recoveryPoint.getSessionId();
		String subPolicyName = recoveryPoint.getSubPolicyName();
		// The deferral name only fills a null; a non-null but empty name on the recovery point is
		// kept and later means no sub policy filter.
		if (subPolicyName == null && deferralSubpolicyName != null) {
			subPolicyName = deferralSubpolicyName;
		}
		removeAllObjects(sessionId, subPolicyName);
		// Don't delete recovery point objects if there is a corresponding record
		// that is being preserved for an offloaded snapshot
		if (!isRecoveryPointPreserved(recoveryPoint)) {
			// Deleted only when no preserved offload record names this recovery point, which keeps
			// it available to the cloud copy's records.
			deleteRecoveryPoint(recoveryPoint);
		}

		// Runs even when the recovery point is preserved, removing every NetApp snapshot record of
		// the recovery point, including primaries that were only flagged.
		deleteSnapshots(recoveryPoint);
	}

	/**
	 * Compares each preserved record's recovery point with the recovery point's primary key.
	 */
	private boolean isRecoveryPointPreserved(RecoveryPoint rp) {
		String rpPk = rp.getPrimaryKey();
		
		for ( StorageCatalogObject so : preservedOffloadRecs.keySet()) {
			try {
			// A record whose protection info or recovery point is missing throws, and the catch
			// skips it rather than aborting the scan.
			if (so.getProtectionInfo().getRecoveryPoint().equals(rpPk)) return true;
			} catch (Exception e) {continue;}
		}
		return false;
		
	}

	/**
	 * Record types are removed one by one for the session, narrowed by sub policy when one is
	 * given.
	 */
	private void removeAllObjects(Long sessionId, String subPolicyName) {
		
		// Storage-only runs keep every VMware and application database record.
		if (!storageOnly) {
			removeAllObjectsForSession(new VsphereVM(), sessionId, subPolicyName);
			removeAllObjectsForSession(new VsphereDatastore(), sessionId, subPolicyName);
			removeAllObjectsForSession(new VsphereFolder(), sessionId, subPolicyName);
			removeAllObjectsForSession(new VsphereDatacenter(), sessionId, subPolicyName);
			removeAllObjectsForSession(new VsphereVapp(), sessionId, subPolicyName);
			removeAllObjectsForSession(new VsphereNodeInfo(), sessionId, subPolicyName);
			removeAllObjectsForSession(new VsphereNetwork(), sessionId, subPolicyName);
			removeAllObjectsForSession(new VsphereVNIC(), sessionId, subPolicyName);
			removeAllObjectsForSession(new VsphereVDisk(), sessionId, subPolicyName);
			removeAllObjectsForSession(new VsphereVsnapShot(), sessionId, subPolicyName);
			
			deleteDatabaseMetadatas( sessionId, subPolicyName);
		}
		// Storage records are removed in every mode; the hook then lets other storage types join
		// in.
		removeAllObjectsForSession(new NetappVolume(), sessionId, subPolicyName);
		removeAllObjectsForSession(new NetappVserver(), sessionId, subPolicyName);
		removeAllObjectsForSession(new NetappNodeInfo(), sessionId, subPolicyName);
		removeAllObjectsForSession(new IBMReplicationInfo(), sessionId, subPolicyName);
		removeOtherStorageObjects(sessionId, subPolicyName);
		
		// Storage catalog volumes, servers, storages, groups and replications go last among the
		// catalog deletes.
		removeAllObjectsForSession(new StorageCatalogVolume(), sessionId, subPolicyName);
		removeAllObjectsForSession(new StorageCatalogServer(), sessionId, subPolicyName);
		removeAllObjectsForSession(new StorageCatalogStorage(), sessionId, subPolicyName);
		removeAllObjectsForSession(new StorageCatalogConsistencyGroup(), sessionId, subPolicyName);
		removeAllObjectsForSession(new StorageCatalogReplication(), sessionId, subPolicyName);
		
		// The search index is cleared after the catalog records, for the same sub policy and
		// session.
		removeAllFromSearch(subPolicyName, sessionId);
		
	}

	/**
	 * Metadata keys are read from the database records before those records are deleted further
	 * below; reversing the order would leave the metadata behind.
	 */
	private void deleteDatabaseMetadatas(Long sessionId, String subPolicyName) {
		try {
			List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID, "=", sessionId);
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, SUB_POLICY_NAME, "=", subPolicyName);
			String filter = ApiFilterUtils.getFilterString( filterSpecs);
			// Unlike removeAllObjectsForSession, the sub policy name is added to this filter even
			// when it is null or empty.
			List<InstanceInfo.DatabaseInfo> databases =
					(List<InstanceInfo.DatabaseInfo>)catalogProviderContext.
					query(new InstanceInfo.DatabaseInfo(), filter, null, 0, 4096, 
							CollectionCriteria.BASEANDVERSION.name());
			// Each database can carry two metadata references: a backup metadata record key and a
			// VSS blob key.
			for (InstanceInfo.DatabaseInfo database : databases) {
				//Delete the backup metadata record of the database
				ProtectionInfo protectionInfo = database.getProtectionInfo();
				if (protectionInfo == null) continue;
				
				// The backup metadata record is deleted by session and key.
				String backupMetaDataKey = protectionInfo.getBackupMetadata();
				if (backupMetaDataKey != null) {
					filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID, "=", sessionId);
					ApiFilterUtils.addFilterSpec(filterSpecs, PRIMARY_KEY, "=", backupMetaDataKey);
					filter = ApiFilterUtils.getFilterString(filterSpecs);
					catalogProviderContext.delete(new BackupMetaData(), filter, CollectionCriteria.BASEANDVERSION.name());
				}
				
				//Check if vss backup metadata key exists
				String vssMetaDataKey = protectionInfo.getVssBackupMetaDataKey();
				// The key must parse as a long. A blob that is already gone is only logged; any
				// other failure ends the loop through the outer catch.
				if (vssMetaDataKey != null) {
					logger.info("Deleting blob record with key :" + vssMetaDataKey);
					try {
						catalogProviderContext.deleteBlobRecord(Long.parseLong(vssMetaDataKey));
					} catch (XSBRecordDoesNotExistException e) {
						logger.info("Ignoring record does not exist exception for vss meta data");
					}
				}
			}
		} catch (Exception e) {
			// Failures here are logged, and the record removals below still run, so metadata
			// errors never stop the condense.
			LogUtil.jobLogWarn(logger, "Failed to condense backup/vss metadata: " + e.getLocalizedMessage());
			logger.info("Exception stack trace:", e);
		}
		// Application records are removed whether or not the metadata pass succeeded.
		removeAllObjectsForSession(new InstanceInfo(), sessionId, subPolicyName);
		removeAllObjectsForSession(new DatabaseGroupInfo(), sessionId, subPolicyName);
		removeAllObjectsForSession(new InstanceInfo.DatabaseInfo(), sessionId, subPolicyName);
		removeAllObjectsForSession(new DisksInfo(), sessionId, subPolicyName);
		removeAllObjectsForSession(new VolumeInfo(), sessionId, subPolicyName);
		removeAllObjectsForSession(new AppServerInfo(), sessionId, subPolicyName);
	}

	/**
	 * Returns the first record with the key, or null when none exists.
	 */
	private RecoveryPoint getRecoveryPoint(String recPointPk) {
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", recPointPk);
		String recPointFilter = ApiFilterUtils.getFilterString(filterSpec);
		RecoveryPoint recoveryPoint = new RecoveryPoint();
		List<DTOBase> recoveryPoints = (List<DTOBase>) catalogProviderContext.query(recoveryPoint, recPointFilter, null, 0, 1, null);
		if (recoveryPoints.size() > 0) {
			return (RecoveryPoint) recoveryPoints.get(0);
		}
		return null;
	}

	protected void removeAllObjectsForSession(DTOProviderBase obj, Long sessionId, String subPolicyName) {
		// Always filters by session. The sub policy is added only when non-empty, so a null or
		// empty name removes all of the session's records of that type.
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID, "=", sessionId);
		if (subPolicyName != null && !subPolicyName.isEmpty()) 
			filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, SUB_POLICY_NAME, "=", subPolicyName);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProviderContext.delete(obj, filter, CollectionCriteria.BASEANDVERSION.name());
	}
	
	// Removes SNAPSHOT records of the session and OFFLOAD records of earlier sessions
	private void removeVolumesForSessionAndSubpolicyType(DTOProviderBase obj, Long sessionId) {
		// Two deletes: SNAPSHOT records of this session, then OFFLOAD records of any lower session
		// id. For session 42 that means SNAPSHOT records of 42 and OFFLOAD records of 41 and
		// below.
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID, "=", sessionId);
		filterSpecs =
			ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", "SNAPSHOT");
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProviderContext.delete(obj, filter, CollectionCriteria.BASEANDVERSION.name());
		// Strictly less than, so OFFLOAD records of the current session survive.
		filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID, "<", sessionId);
		filterSpecs =
				ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "=", "OFFLOAD");
		filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProviderContext.delete(obj, filter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * The catalog context performs the removal; a null sub policy name is passed through as given.
	 */
	private void removeAllFromSearch(String subPolicyName, Long sessionId) {
		catalogProviderContext.removeFromSearch(subPolicyName, sessionId);
	}

	/**
	 * Removes the recovery point by its primary key with BASEANDVERSION.
	 */
	private void deleteRecoveryPoint(RecoveryPoint recoveryPoint) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", recoveryPoint.getPrimaryKey());
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProviderContext.delete(recoveryPoint, filter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Only NetApp snapshot records are removed here, matched on their recoveryPoint field; storage
	 * catalog snapshots are not.
	 */
	private void deleteSnapshots(RecoveryPoint recoveryPoint) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(RECOVERY_POINT, "=" , recoveryPoint.getPrimaryKey());
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		NetappSnapshot netappSnapshot = new NetappSnapshot();
		catalogProviderContext.delete(netappSnapshot, filter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Deletes the record outright, with no copy or primary logic, then clears the recovery point
	 * if nothing else remains.
	 */
	public void condenseStorageSnapshot(StorageCatalogSnapshot snapshot, 
			ProtectionCatalogProviderContext catalogContext, boolean storageOnly) {
		this.catalogProviderContext = catalogContext;
		this.storageOnly = storageOnly;
		logger.info("Processing storage snapshot for condensing:" + snapshot.getName() + ":" + storageOnly);
		
        // Must happen before the check below; otherwise the snapshot itself would still count and
        // the recovery point would never be cleared.
        deleteStorageSnapshot(snapshot);
        
		// Uses the deleted snapshot's recovery point.
		String recPointPk = snapshot.getRecoveryPoint();
        if (!(isAnySnapshotRemainingForRecoveryPoint(recPointPk))) {
            logger.info("No more snapshots remaining for recovery point (" + recPointPk +
                "). Removing all objects for recovery point");
        	removeAllObjectsForRecoveryPoint(recPointPk, null);
        } else {
        	logger.info("More snapshots remaining for recovery point. Not deleting objects now.");
        }
	}

	/**
	 * Children and the group snapshot are removed before the recovery point check, so none of them
	 * count as remaining.
	 */
	public void condenseStorageConsistencyGroupSnapshot(StorageCatalogConsistencyGroupSnapshot snapshot, 
			ProtectionCatalogProviderContext catalogContext, boolean storageOnly) {
		this.catalogProviderContext = catalogContext;
		this.storageOnly = storageOnly;
		logger.info("Processing consistency group snapshot for condensing:" + snapshot.getName() + ":" + storageOnly);
		// The group snapshot's recovery point is used.
		deleteConsistencyGroupStorageSnapshot(snapshot, storageOnly);
		String recPointPk = snapshot.getRecoveryPoint();
        if (!(isAnySnapshotRemainingForRecoveryPoint(recPointPk))) {
            logger.info("No more snapshots remaining for recovery point (" + recPointPk +
                "). Removing all objects for recovery point");
            removeAllObjectsForRecoveryPoint(recPointPk, null);
        } else {
        	logger.info("More snapshots remaining for recovery point(" + recPointPk + "). Not deleting objects now.");
        }
	}

	/**
	 * Deletes only the snapshot record; unlike condenseStorageSnapshot it never checks or clears
	 * the recovery point.
	 */
	public void condenseVolumeSnapshot(StorageCatalogSnapshot snapshot,
			ProtectionCatalogProviderContext catalogContext, boolean storageOnly) {
		this.catalogProviderContext = catalogContext;
		this.storageOnly = storageOnly;
		logger.info("Processing consistency group snapshot for condensing:" + snapshot.getName() + ":" + storageOnly);
		deleteStorageSnapshot(snapshot);
	}


	/**
	 * The snapshot records of the storage systems whose providers are not in this build (IBM SVC,
	 * IBM SVC2, EMC VNX): none here; IbmEmcCatalogCondense counts them.
	 */
	protected boolean isOtherStorageSnapshotRemaining(String recPointPk) {
		// Returning false leaves the recovery point decision to the NetApp and storage catalog
		// counts alone.
		return false;
	}

	/**
	 * The session's records of the storage systems whose providers are not in this build: none
	 * here; IbmEmcCatalogCondense removes them.
	 */
	protected void removeOtherStorageObjects(Long sessionId, String subPolicyName) {
	}
}
