/*
 * Removes IBM SVC flash copy, IBM SVC2 volume snapshot and EMC VNX snapshot records from the
 * protection catalog, together with consistency group records and the vSphere VM, datastore and
 * database records tagged with the removed snapshot's key. Each public condense method first
 * stores its context and flag in the inherited catalogProviderContext and storageOnly fields,
 * because every private helper reads the context from that field. Each delete builds an
 * ApiFilterUtils filter, either primary key equality or an IN match on a one-element id set, and
 * deletes with BASEANDVERSION criteria. After a snapshot is removed, the inherited
 * isAnySnapshotRemainingForRecoveryPoint decides whether the whole recovery point is cleared. The
 * two overrides at the end add counts and session cleanup for these storage types to the base
 * class.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXFileSystem;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLun;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSnapshot;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSystemInfo;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2EmulatedConsistGroup;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DiscoverResult;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The catalog condense of the IBM SVC, IBM SVC2 and EMC VNX snapshot records, apart from the NetApp
 * and common storage condense of CatalogCondense. The providers of those systems are stand-ins
 * here (stubs/) that reach no system.
 */
public class IbmEmcCatalogCondense extends CatalogCondense {

	/**
	 * No copy or primary check: the flash copy record is removed outright and its vSphere and
	 * database objects follow unless ibmsvcOnly is set.
	 */
	public void condenseFlashCopy(IBMSVCFlashCopy ibmSvcFlashCopy, ProtectionCatalogProviderContext catalogContext, boolean ibmsvcOnly) {
		// The context must be assigned before any helper runs, since deleteFlashCopy and the
		// condense helpers call catalogProviderContext directly. The parameter, not the stored
		// field, is tested below.
		catalogProviderContext = catalogContext;
		storageOnly = ibmsvcOnly;
		logger.info("Processing flashcopy for condensing:" + ibmSvcFlashCopy.getPrimaryKey() + ":" + ibmsvcOnly);
						
        // The storage record is deleted before the remaining-snapshot check at the end.
        // isOtherStorageSnapshotRemaining counts flash copies by recovery point, so a record still
        // present would count itself and keep its recovery point alive.
        deleteFlashCopy(ibmSvcFlashCopy);
        if (!ibmsvcOnly) {
            // All three deletes match only the flash copy id field of protection info, so vSphere
            // and database objects tagged with volume snapshot or VNX ids are left alone.
            condenseVMs(ibmSvcFlashCopy);
            condenseDatastores(ibmSvcFlashCopy);
            condenseDatabases(ibmSvcFlashCopy);
        }
		
		// The key is read from the in-memory object, which is still usable after its catalog
		// record is gone. Example: a recovery point with two flash copies takes the "More
		// snapshots remaining" branch on the first call; the second call finds none and clears the
		// recovery point.
		String recPointPk = ibmSvcFlashCopy.getRecoveryPoint();
        if (!(isAnySnapshotRemainingForRecoveryPoint(recPointPk))) {
        	logger.info("No more snapshots remaining for recovery point. Removing all objects for recovery point");
        	// The second argument is null here, as it is in all three snapshot condense methods of
        	// this class.
        	removeAllObjectsForRecoveryPoint(recPointPk, null);
        } else {
        	logger.info("More snapshots remaining for recovery point. Not deleting objects now.");
        }
	}

	/**
	 * Also removes every consistency group snapshot of the same session before the objects are
	 * condensed.
	 */
	public void condenseVolumeSnapshot(IBMSVC2VolumeSnapshot ibmSvc2Snapshot, ProtectionCatalogProviderContext catalogContext, boolean ibmsvc2Only) {
		catalogProviderContext = catalogContext;
		storageOnly = ibmsvc2Only;
		logger.info("Processing snapshot for condensing:" + ibmSvc2Snapshot.getPrimaryKey() + ":" + ibmsvc2Only);
						
        // The volume snapshot goes first, then the session's group snapshots, so both are gone
        // before the recovery point check below.
        deleteVolumeSnapshot(ibmSvc2Snapshot);
		// The filter is the volume snapshot's session id only, so all consistency group snapshots
		// of that session are removed.
		deleteStorageConsistencyGroupSnapshotBySessionId(ibmSvc2Snapshot);
        if (!ibmsvc2Only) {
            // These helpers match the volume snapshot id field, not the flash copy id field used
            // for IBM SVC.
            condenseVMs(ibmSvc2Snapshot);
            condenseDatastores(ibmSvc2Snapshot);
            condenseDatabases(ibmSvc2Snapshot);
        }
		
		String recPointPk = ibmSvc2Snapshot.getRecoveryPoint();
        if (!(isAnySnapshotRemainingForRecoveryPoint(recPointPk))) {
        	logger.info("No more snapshots remaining for recovery point. Removing all objects for recovery point");
        	removeAllObjectsForRecoveryPoint(recPointPk, null);
        } else {
        	logger.info("More snapshots remaining for recovery point. Not deleting objects now.");
        }
	}

	/**
	 * Removes only the group record; member flash copies and the recovery point are untouched.
	 */
	public void condenseFCConsistencccyGroup(IBMSVCFCConsistGroup grp, ProtectionCatalogProviderContext catalogContext, boolean storageOnly) {
		catalogProviderContext = catalogContext;
		this.storageOnly = storageOnly;
		logger.info("Processing consistency group for condensing:" + grp.getPrimaryKey() + ":" + storageOnly);
		// Unlike the snapshot methods, no remaining-snapshot check follows, so recovery point
		// objects are never cleared from here.
		deleteFCConsistencyGroup(grp);
	}

	/**
	 * Removes only the emulated group record; member snapshots and the recovery point are
	 * untouched.
	 */
	public void condenseEmulatedConsistencccyGroup(IBMSVC2EmulatedConsistGroup grp, ProtectionCatalogProviderContext catalogContext, boolean storageOnly) {
		catalogProviderContext = catalogContext;
		this.storageOnly = storageOnly;
		logger.info("Processing emulated consistency group for condensing:" + grp.getPrimaryKey() + ":" + storageOnly);
		// Only the record with this group's primary key is deleted.
		deleteEmulatedConsistencyGroup(grp);
	}

	/**
	 * Uses the VNX primary key to match vSphere objects; there is no copy or primary check.
	 */
	public void condenseEMCVNXSnapshot(EMCVNXSnapshot snapshot, ProtectionCatalogProviderContext catalogContext, boolean emcVnxOnly) {
		catalogProviderContext = catalogContext;
		storageOnly = emcVnxOnly;
		logger.info("Processing snapshot for condensing:" + snapshot.getPrimaryKey() + ":" + emcVnxOnly);
		deleteEMCVNXSnapshot(snapshot);
		// The stored field is tested here, which holds the same value as emcVnxOnly after the
		// assignment above. VNX snapshots get no database condense, only VMs and datastores.
		if (!storageOnly) {
			// This helper deletes VsphereVM records whose VNX snapshot id field contains this
			// snapshot's key.
			condenseEMCVNXSnapshots(snapshot);
			condenseDatastores(snapshot);
		}
		String recPointPk = snapshot.getRecoveryPoint();
        if (!(isAnySnapshotRemainingForRecoveryPoint(recPointPk))) {
        	logger.info("No more snapshots remaining for recovery point. Removing all objects for recovery point");
        	removeAllObjectsForRecoveryPoint(recPointPk, null);
        } else {
        	logger.info("More snapshots remaining for recovery point. Not deleting objects now.");
        }
	}	

	private void deleteFlashCopy(IBMSVCFlashCopy ibmSvcFlashCopy) {
		String flashCopyPk = ibmSvcFlashCopy.getPrimaryKey();
		// Equality on the primary key targets the single catalog record of this flash copy.
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", flashCopyPk);
		String flashCopyFilter = ApiFilterUtils.getFilterString(filterSpec);

        // The flash copy object itself is passed as the record type, and the filter picks which
        // records go.
        catalogProviderContext.delete(ibmSvcFlashCopy, flashCopyFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	private void deleteVolumeSnapshot(IBMSVC2VolumeSnapshot ibmSvc2Snapshot) {
		String snapshotPk = ibmSvc2Snapshot.getPrimaryKey();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshotPk);
		String flashCopyFilter = ApiFilterUtils.getFilterString(filterSpec);

        catalogProviderContext.delete(ibmSvc2Snapshot, flashCopyFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Clears every consistency group snapshot of the session, not only those that contain this
	 * volume snapshot.
	 */
	private void deleteStorageConsistencyGroupSnapshotBySessionId(IBMSVC2VolumeSnapshot volumeSnapshot) {
		// The session id is passed to the filter as a Long, unchanged.
		Long sessionId = volumeSnapshot.getSessionId();
		// A fresh, empty instance only tells delete which record type to search; the session
		// filter selects the records.
		StorageCatalogConsistencyGroupSnapshot consistencyGroupSnapshot = new 
				StorageCatalogConsistencyGroupSnapshot();
		
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(SESSION_ID, "=", sessionId);
		String sessionIdFilter = ApiFilterUtils.getFilterString(filterSpec);

		// Every consistency group snapshot carrying this session id is deleted, whichever volumes
		// it covers.
		catalogProviderContext.delete(consistencyGroupSnapshot, sessionIdFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	private void deleteFCConsistencyGroup(IBMSVCFCConsistGroup grp) {
		String pk = grp.getPrimaryKey();
		// The group is matched by its own primary key, as in the snapshot deletes.
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpec);
        catalogProviderContext.delete(grp, filter, CollectionCriteria.BASEANDVERSION.name());
	}

	private void deleteEmulatedConsistencyGroup(IBMSVC2EmulatedConsistGroup grp) {
		String pk = grp.getPrimaryKey();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpec);
        catalogProviderContext.delete(grp, filter, CollectionCriteria.BASEANDVERSION.name());
	}

	private void deleteEMCVNXSnapshot(EMCVNXSnapshot snapshot) {
		String snapshotPk = snapshot.getPrimaryKey();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshotPk);
		String flashCopyFilter = ApiFilterUtils.getFilterString(filterSpec);

        catalogProviderContext.delete(snapshot, flashCopyFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	private void condenseVMs(IBMSVCFlashCopy ibmSvcFlashCopy) {
		String flashCopyPk = ibmSvcFlashCopy.getPrimaryKey();
		// The empty VsphereVM only names the record type for delete.
		VsphereVM vsphereVM = new VsphereVM();
		// A one-element set is used because the filter is built with the IN operator, which takes
		// a collection of ids.
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(flashCopyPk);
		// The IN match is on the flash copy id field of protection info.
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_FLASHCOPY_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vsphereVM, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	private void condenseVMs(IBMSVC2VolumeSnapshot ibmSvc2VolumeSnapshot) {
		String snapshotPk = ibmSvc2VolumeSnapshot.getPrimaryKey();
		VsphereVM vsphereVM = new VsphereVM();
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(snapshotPk);
		// The IN match is on the volume snapshot id field of protection info.
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_VOLUME_SNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vsphereVM, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	private void condenseDatabases(IBMSVCFlashCopy ibmSvcFlashCopy) {
		String flashCopyPk = ibmSvcFlashCopy.getPrimaryKey();
		// The empty DatabaseInfo names the database record type to delete.
		DiscoverResult.InstanceInfo.DatabaseInfo db = new DiscoverResult.InstanceInfo.DatabaseInfo();
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(flashCopyPk);
		// Database records are matched on the same flash copy id field as VMs and datastores.
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_FLASHCOPY_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(db, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	private void condenseDatabases(IBMSVC2VolumeSnapshot ibmSvc2VolumeSnapshot) {
		String snapshotPk = ibmSvc2VolumeSnapshot.getPrimaryKey();
		InstanceInfo.DatabaseInfo db = new InstanceInfo.DatabaseInfo();
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(snapshotPk);
		// The match uses the volume snapshot id field, like the SVC2 VM and datastore deletes.
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_VOLUME_SNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(db, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}

    private void condenseEMCVNXSnapshots(EMCVNXSnapshot snapshot) {
        String snapshotPk = snapshot.getPrimaryKey();
        VsphereVM vsphereVM = new VsphereVM();
        Set <String> snapshotIdSet = new HashSet<String>();
        snapshotIdSet.add(snapshotPk);
        // The VM filter matches the VNX snapshot id field of protection info.
        List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_EMCVNXSNAPSHOT_IDS, "IN", snapshotIdSet);
        String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
        catalogProviderContext.delete(vsphereVM, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
    }

	private void condenseDatastores(IBMSVCFlashCopy ibmSvcFlashCopy) {
		String flashCopyPk = ibmSvcFlashCopy.getPrimaryKey();
		VsphereDatastore vsphereDatastore = new VsphereDatastore();
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(flashCopyPk);
		// Datastores of this flash copy are matched on the same field as its VMs.
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_FLASHCOPY_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vsphereDatastore, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	private void condenseDatastores(IBMSVC2VolumeSnapshot ibmSvc2VolumeSnapshot) {
		String snapshotPk = ibmSvc2VolumeSnapshot.getPrimaryKey();
		VsphereDatastore vsphereDatastore = new VsphereDatastore();
		Set <String> snapshotIdSet = new HashSet<String>();
		snapshotIdSet.add(snapshotPk);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_VOLUME_SNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vsphereDatastore, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
	}

	private void condenseDatastores(EMCVNXSnapshot snapshot) {
	    String pk = snapshot.getPrimaryKey();
	    VsphereDatastore vsphereDatastore = new VsphereDatastore();
        Set <String> snapshotIdSet = new HashSet<String>();
        snapshotIdSet.add(pk);
        // The datastore filter uses the same VNX snapshot id field as the VM delete.
        List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_EMCVNXSNAPSHOT_IDS, "IN", snapshotIdSet);
        String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
        catalogProviderContext.delete(vsphereDatastore, snapshotFilter, CollectionCriteria.BASEANDVERSION.name());
    }

	@Override
	protected boolean isOtherStorageSnapshotRemaining(String recPointPk) {
		// The three types are counted in turn: volume snapshots, then flash copies, then VNX
		// snapshots, and the method returns at the first nonzero count. Example: with two SVC2
		// snapshots left, totalRecords is 2, so true is returned and no flash copy or VNX count is
		// made.
		IBMSVC2VolumeSnapshot snapshot = new IBMSVC2VolumeSnapshot();
		// These counts build their filter with getFilterSpecWithSessionId, unlike the deletes,
		// which use getFilterSpec.
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpecWithSessionId(RECOVERY_POINT, "=", recPointPk);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpecs);
		logger.info("Volume Snapshot filter:" + snapshotFilter);
		long totalRecords = catalogProviderContext.getTotalRecords(snapshot, snapshotFilter);
		logger.info("Number of records returned:" + totalRecords);
		if (totalRecords > 0) {
			return true;
		}

		IBMSVCFlashCopy flashCopy = new IBMSVCFlashCopy();
		// The filter is rebuilt from the same inputs for each record type.
		filterSpecs = ApiFilterUtils.getFilterSpecWithSessionId(RECOVERY_POINT, "=", recPointPk);
		snapshotFilter = ApiFilterUtils.getFilterString(filterSpecs);
		logger.info("Flashcopy filter:" + snapshotFilter);
		totalRecords = catalogProviderContext.getTotalRecords(flashCopy, snapshotFilter);
		logger.info("Number of records returned:" + totalRecords);
		if (totalRecords > 0) {
			return true;
		}
		
		EMCVNXSnapshot snap = new EMCVNXSnapshot();
		filterSpecs = ApiFilterUtils.getFilterSpecWithSessionId(RECOVERY_POINT, "=", recPointPk);
		snapshotFilter = ApiFilterUtils.getFilterString(filterSpecs);
		logger.info("emcvnx filter:" + snapshotFilter);
		// This is the last count. Unlike the two before it, its result is not logged.
		totalRecords = catalogProviderContext.getTotalRecords(snap, snapshotFilter);
		if (totalRecords > 0) {
			return true;
		}
		// False is returned only when all three counts are zero.
		return false;
	}

	@Override
	protected void removeOtherStorageObjects(Long sessionId, String subPolicyName) {
		// Each of the five record types gets a fresh empty instance that names its type, and
		// sessionId and subPolicyName are passed unchanged to each call. No IBM SVC2 record types
		// are cleared here.
		removeAllObjectsForSession(new IBMSVCVolume(), sessionId, subPolicyName);
		// Passed the sub policy name, so only system info records of that sub policy in the
		// session are removed.
		removeAllObjectsForSession(new IBMSVCSystemInfo(), sessionId, subPolicyName);
        removeAllObjectsForSession(new EMCVNXLun(), sessionId, subPolicyName);
        removeAllObjectsForSession(new EMCVNXFileSystem(), sessionId, subPolicyName);
        removeAllObjectsForSession(new EMCVNXSystemInfo(), sessionId, subPolicyName);
	}
}
