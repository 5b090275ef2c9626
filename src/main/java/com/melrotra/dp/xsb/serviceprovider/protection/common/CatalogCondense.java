/*
 * Removes catalog records left behind when storage, cloud or consistency-group snapshots are
 * deleted, cascading from the snapshot record to the protected objects, database metadata and
 * recovery point that referenced it. Public entry points store the catalog context (and, for most
 * of them, the storage-only flag) in instance fields, then private helpers build filter strings
 * through ApiFilterUtils and issue delete, update, query or count calls against that context. A
 * primary snapshot that still has copies is only flagged as logically deleted, and dependent
 * objects are removed only once no snapshot of the same version or recovery point remains.
 * Expiring a job session's catalog goes through a job-session REST service, authenticated with the
 * user session id held in the task context. The context must be set, by an entry point or
 * setCatalogProviderContext, before any other public method is called.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.cloud.types.CloudSnapshot;
import com.melrotra.dp.xsb.cloud.types.CloudVolume;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServerInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DisksInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.InstanceInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VolumeInfo;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo.StorageSnapshotInfo;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.preference.util.PreferenceUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.melrotra.dp.xsb.serviceprovider.commons.type.CatalogBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.LogBackupStatus;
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
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Per-call state lives in mutable fields, so each public condense method overwrites the context
 * and flag left by the previous call on the same instance.
 */
public class CatalogCondense {

	private static final Logger logger = LoggerFactory.getLogger(CatalogCondense.class);

	/**
	 * Dotted property paths into the protectionInfo object embedded in catalog records; the
	 * filters built by ApiFilterUtils match records against these paths.
	 */
	private static final String PROTECTION_INFO_SNAPSHOT_IDS = "protectionInfo.snapshotIds";
	private static final String PROTECTION_INFO_FLASHCOPY_IDS = "protectionInfo.flashCopyIds";
	private static final String PROTECTION_INFO_CLOUDSNAPSHOT_IDS = "protectionInfo.cloudSnapshotIds";
	/**
	 * Used with the IN operator and a one-element set holding a storage snapshot primary key, so
	 * it matches any record whose list of storage snapshot ids contains that key.
	 */
	private static final String PROTECTION_INFO_STORAGECATALOGSNAPSHOT_IDS = "protectionInfo.storageSnapshots.storageSnapshotId";
	private static final String SUB_POLICY_NAME = "protectionInfo.subPolicyName";
	private static final String SUB_POLICY_ID = "protectionInfo.subPolicyId";
	/**
	 * Matches records tied to one snapshot version; deleting by this path removes every record of
	 * the given type that belongs to that version.
	 */
	private static final String SNAPSHOTVERSIONID = "protectionInfo.storageSnapshots.snapshotVersionId";
	/**
	 * Top-level property name, unlike the nested SUB_POLICY_NAME path: removeObjectsForSession
	 * filters on this one, removeAllObjectsForSession on the nested one.
	 */
	private static final String SUBPOLICYNAME = "subPolicyName";
	private static final String PRIMARY_KEY = "pk";
	private static final String INSTANCE_KEY = "instancePk";
	private static final String FOLDER_KEYS = "folderPks";
	private static final String VERSION_UUID = "versionUUID";
	private static final String SESSION_ID = "sessionId";
	private static final String RECOVERY_POINT = "recoveryPoint";
	/**
	 * Property on storage snapshot records that links each of them to the consistency-group
	 * snapshot it belongs to.
	 */
	private static final String CONSISTENCY_GROUP_SNAPSHOTID = "storageConsistencyGroupSnapshotId";
	/**
	 * Root folder of the per-session file catalog directories; deleteFolder appends the session id
	 * to it.
	 */
	private String DIRECTORY_PATH;
	private static String UPLOAD_DIRECTORY_PATH = "/home/sppguest/upload";
	/**
	 * Base endpoint of the job-session REST service; the expire (POST) and query (GET) calls both
	 * build their URLs from it.
	 */
	private static final String JOBSESSION_URL = "http://localhost:8082/api/endeavour/jobsession";


	/**
	 * Every catalog read, update and delete goes through this context; it stays null until an
	 * entry point or the setter assigns it.
	 */
	private ProtectionCatalogProviderContext catalogProviderContext;
	/**
	 * Application catalog context, used only on the storage snapshot path to condense search data
	 * for a session.
	 */
	private AppCatalogProviderContext appCatalogProvider;
	/**
	 * When true, hypervisor, cloud VM and datastore, and database records are kept, and only
	 * storage and cloud volume or snapshot records are removed.
	 */
	private boolean storageOnly = false;

	public CatalogCondense() {
		// The preference may be unset, in which case the fixed default folder is used;
		// deleteFolder skips all deletion if the resulting path is empty.
		this.DIRECTORY_PATH = (String) PreferenceUtil.getValue("pref.protection.protectionprovider.filecatalog.indexfolder");
		if (this.DIRECTORY_PATH == null) {
			this.DIRECTORY_PATH = "/data2/filecatalog";
		}

	}

	/**
	 * Deletes the cloud snapshot record, then (unless cloudOnly) the VM and datastore records that
	 * list its snapshot id, and finally runs recovery-point-wide cleanup when no storage snapshot
	 * still references that recovery point.
	 */
	public void condenseCloudSnapshot(CloudSnapshot cloudSnapshot,	ProtectionCatalogProviderContext catalogContext, boolean cloudOnly) {
		logger.info("Processing snapshot for condensing:"+cloudSnapshot.getPrimaryKey()+":"+cloudOnly);
		this.catalogProviderContext = catalogContext;

		// The same flag later decides, inside removeAllObjectsForRecoveryPoint, whether hypervisor
		// and database records for the session are kept.
		this.storageOnly = cloudOnly;
		deleteCloudSnapshot(cloudSnapshot);
		if (!cloudOnly) {
			condenseCloudVMs(cloudSnapshot);
			condenseCloudDatastores(cloudSnapshot);
		}
		
		String recPointPk = cloudSnapshot.getRecoveryPoint();
		// The check counts StorageCatalogSnapshot records, not cloud snapshots, filtered by the
		// recovery point through getFilterSpecWithSessionId.
		if (!isAnySnapshotRemainingForRecoveryPoint(recPointPk)) {
			logger.info("No more snapshots remaining for recovery point. Removing all objects for recovery point");
			removeAllObjectsForRecoveryPoint(recPointPk);
		} else {
			logger.info("More snapshots remaining for recovery point. Not deleting objects now.");
		}

	}

	/**
	 * Removes or flags the snapshot, then, if it was a copy and no live copy of its version
	 * remains, purges the primary that was only logically deleted. Example: primary P (flags 1)
	 * and copy C share version V; deleting C leaves no flags-0 record of V, so P is found and
	 * deleted.
	 */
	public void deleteStorageCatalogSnapshot(StorageCatalogSnapshot snapshot) {
		logger.info("Processing snapshot for deletetion:"+snapshot.getName());
		deleteSnapshot(snapshot);
		// Copies are counted after the delete, so the snapshot just removed is not counted, and a
		// flagged primary is excluded by the flags = 0 filter.
		if (doesSnapshotHaveCopies(snapshot)) {
			logger.info("Snapshot has copies. Not deleting protected object now: "+snapshot.getPrimaryKey());
			return;
		}
		

		StorageCatalogSnapshot primarySnapshot = snapshot;
		if (!isPrimarySnapshot(snapshot)) {
			logger.info("This is a copy snapshot. Finding primary snapshot");
			primarySnapshot = getPrimarySnapshot(snapshot);
			if (primarySnapshot == null) {
				logger.info("No primary snapshots found for :"+snapshot.getPrimaryKey());
				return;
			}
			logger.info("A primary snapshot found:"+primarySnapshot.getPrimaryKey());
			// The delete filter also requires flags = 1, so a primary that was never flagged, and
			// therefore still live, is left untouched.
			deleteLogicallyDeleteSnapshot(primarySnapshot);
		}
	}

	/**
	 * Only the group record itself is deleted here; the storage-only flag is stored for later
	 * calls but no dependent records are touched.
	 */
	public void condenseStorageConsistencyGroup(StorageCatalogConsistencyGroup grp, ProtectionCatalogProviderContext catalogContext, boolean storageOnly) {
		this.catalogProviderContext = catalogContext;
		this.storageOnly = storageOnly;
		logger.info("Processing consistency group for condensing:"+grp.getPrimaryKey()+":"+storageOnly);
		deleteStorageConsistencyGroup(grp);
	}

	/**
	 * Counts snapshots with the same version id and flags = 0, i.e. not logically deleted; the
	 * snapshot itself is included if its record still exists unflagged. Null input or a null
	 * version id yields false without querying.
	 */
	private boolean doesSnapshotHaveCopies(StorageCatalogSnapshot storageCatalogSnapshot) {
		if (storageCatalogSnapshot == null) {
			logger.info("catalog snapshot null, no copies found");
			return false;
		}
		String snapshotVersionId = storageCatalogSnapshot.getSnapshotVersionId();
		if (snapshotVersionId == null) {
			return false;
		}
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId("snapshotVersionId", "=", snapshotVersionId);
		// Any non-zero flags value excludes a record, including a primary flagged by
		// deleteSnapshot.
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "flags", "=", 0);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		long totalRecords = catalogProviderContext.getTotalRecords(storageCatalogSnapshot, snapshotFilter);
		if (totalRecords > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Counts every record of the version regardless of flags, so flagged primaries and the
	 * snapshot itself (if still stored) are included.
	 */
	private long getSnapshotCount(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotId = storageCatalogSnapshot.getSnapshotVersionId();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId("snapshotVersionId", "=", snapshotId);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		return catalogProviderContext.getTotalRecords(storageCatalogSnapshot, snapshotFilter);
	}

	/**
	 * A primary that shares its version with at least one other record is flagged instead of
	 * deleted; any other snapshot is deleted outright. Example: primary P and copy C of version V
	 * give a count of 2, so P gets bit 0 set; a lone primary gives a count of 1 and is deleted.
	 */
	private void deleteSnapshot(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotPk = storageCatalogSnapshot.getPrimaryKey();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshotPk);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		boolean isPrimary = isPrimarySnapshot(storageCatalogSnapshot);
		// Called before the delete, doesSnapshotHaveCopies also counts an unflagged primary
		// itself, so the count > 1 test is what actually requires another record.
		if (isPrimary && doesSnapshotHaveCopies(storageCatalogSnapshot) && getSnapshotCount(storageCatalogSnapshot) > 1) {
			logger.info("Is primary snapshot or have copies");
			Long flags = storageCatalogSnapshot.getFlags();
			// Bit 0 marks the record as logically deleted; all other flag bits are kept as they
			// were.
			flags = flags | 0x1L;
			Map<String, Object> updateData = new HashMap<>();
			updateData.put("flags", flags);
			logger.info("Updating snapshot as logically deleted:"+storageCatalogSnapshot.getPrimaryKey());
			// Base and version collections are updated in two calls so that both copies of the
			// record carry the flag.
			catalogProviderContext.update(storageCatalogSnapshot, snapshotFilter, updateData, FilterCriteria.CollectionCriteria.BASEONLY.name());
			catalogProviderContext.update(storageCatalogSnapshot, snapshotFilter, updateData, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		} else {
			logger.info("Deleting snapshot from catalog::::"+storageCatalogSnapshot.getPrimaryKey());
			catalogProviderContext.delete(storageCatalogSnapshot, snapshotFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		}
	}

	/**
	 * Deletes the snapshot only if its flags equal exactly 1; for example a record with flags 0x3
	 * does not match and stays.
	 */
	private void deleteLogicallyDeleteSnapshot(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotPk = storageCatalogSnapshot.getPrimaryKey();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshotPk);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "flags", "=", 1);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		
		isPrimarySnapshot(storageCatalogSnapshot);
		logger.info("Deleting logically deleted snapshot from catalog:"+storageCatalogSnapshot.getPrimaryKey());
		catalogProviderContext.delete(storageCatalogSnapshot, snapshotFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Deletes the cloud snapshot record by primary key from both the base and version collections.
	 */
	private void deleteCloudSnapshot(CloudSnapshot cloudSnapshot) {
		String snapshotPk = cloudSnapshot.getPrimaryKey();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshotPk);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		logger.info("Deleting snapshot from catalog:"+cloudSnapshot.getPrimaryKey());
		catalogProviderContext.delete(cloudSnapshot, snapshotFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * The same primary-key filter is also applied to RecoveryPoint, so a recovery point whose key
	 * equals the snapshot's key is deleted with it. A null snapshot is ignored.
	 */
	private void deleteStorageSnapshot(StorageCatalogSnapshot snapshot) {
		if (snapshot == null){
			return;
		}
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshot.getPrimaryKey());
		String snapshotCopyFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(snapshot, snapshotCopyFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		catalogProviderContext.delete(new RecoveryPoint(), snapshotCopyFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Reads the group's member snapshots in one page of at most 4096, deletes or flags each, and
	 * when no record of a member's version is left, removes the VM, datastore, volume and database
	 * records that reference that member.
	 */
	private void deleteConsistencyGroupStorageSnapshotChildren(StorageCatalogConsistencyGroupSnapshot snapshot, boolean storageOnly) {
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(CONSISTENCY_GROUP_SNAPSHOTID, "=", snapshot.getStorageConsistencyGroupSnapshotId());
		String snapshotCopyFilter = ApiFilterUtils.getFilterString(filterSpec);
		List<StorageCatalogSnapshot> snapshots = catalogProviderContext.query(new StorageCatalogSnapshot(), snapshotCopyFilter, null , 0, 4096, null);
		for (final StorageCatalogSnapshot snap : snapshots) {
			deleteStorageCatalogSnapshot(snap);
			// A count of 0 means neither the snapshot nor any copy or flagged primary of its
			// version remains, so nothing else still points at the protected objects.
			if (!storageOnly && getSnapshotCount(snap) == 0) {
				condenseVMs(snap);
				condenseDatastores(snap);
				condenseDatabases(snap);
			}

		}
	}

	/**
	 * Member snapshots and their dependents are handled first, then the group snapshot record is
	 * deleted by primary key.
	 */
	private void deleteConsistencyGroupStorageSnapshot(StorageCatalogConsistencyGroupSnapshot snapshot, boolean storageOnly) {
		deleteConsistencyGroupStorageSnapshotChildren(snapshot, storageOnly);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", snapshot.getPrimaryKey());
		String snapshotCopyFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(snapshot, snapshotCopyFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Removes only the consistency-group record, matched by primary key in both collections.
	 */
	private void deleteStorageConsistencyGroup(StorageCatalogConsistencyGroup grp) {
		String pk = grp.getPrimaryKey();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", pk);
		String filter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(grp, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Primary when protectionInfo exists and either has no primary volume info or is marked
	 * primary. A null protectionInfo counts as a copy; so does a record with primary volume info
	 * set and isPrimary null.
	 */
	private boolean isPrimarySnapshot(StorageCatalogSnapshot storageCatalogSnapshot) {
		ProtectionInfo protectionInfo = storageCatalogSnapshot.getProtectionInfo();
		if (protectionInfo != null && (protectionInfo.getPrimaryVolumeInfo() == null || (protectionInfo.isPrimary() != null && protectionInfo.isPrimary()))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the first record of the same version marked protectionInfo.primary = true, or null.
	 * Flags are not checked here; the caller's flags = 1 delete filter protects a live primary.
	 */
	private StorageCatalogSnapshot getPrimarySnapshot(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotVersionId = storageCatalogSnapshot.getSnapshotVersionId();
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId("snapshotVersionId", "=", snapshotVersionId);
		filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "protectionInfo.primary", "=", true);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		List<DTOBase> snapshots = catalogProviderContext.query(storageCatalogSnapshot, snapshotFilter, null, 0, 1, null);
		if (snapshots.size() > 0) {
			return (StorageCatalogSnapshot)snapshots.get(0);
		}
		return null;
	}

	/**
	 * Deletes hypervisor VM records whose storage snapshot id list contains this snapshot's
	 * primary key.
	 */
	private void condenseVMs(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotId = storageCatalogSnapshot.getPrimaryKey();
		HypervisorVirtualMachineDTO hypervisorVM = new HypervisorVirtualMachineDTO();
		Set<String> snapshotIdSet = new HashSet<>();
		snapshotIdSet.add(snapshotId);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_STORAGECATALOGSNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(hypervisorVM, snapshotFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Deletes VolumeInfo records whose storage snapshot id list contains this snapshot's primary
	 * key.
	 */
	private void condenseOsVolumes(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotId = storageCatalogSnapshot.getPrimaryKey();
		VolumeInfo vol = new VolumeInfo();
		Set<String> snapshotIdSet = new HashSet<>();
		snapshotIdSet.add(snapshotId);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_STORAGECATALOGSNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vol, snapshotFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}
	/**
	 * Volume records are removed first, then DatabaseInfo records matched by the same storage
	 * snapshot id filter.
	 */
	private void condenseDatabases(StorageCatalogSnapshot storageCatalogSnapshot) {
		condenseOsVolumes(storageCatalogSnapshot);

		String snapshotId = storageCatalogSnapshot.getPrimaryKey();
		DatabaseInfo db = new DatabaseInfo();
		Set<String> snapshotIdSet = new HashSet<>();
		snapshotIdSet.add(snapshotId);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_STORAGECATALOGSNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(db, snapshotFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Matches by the cloud snapshot's snapshotId (not its primary key) against the
	 * cloudSnapshotIds list of VM records.
	 */
	private void condenseCloudVMs(CloudSnapshot cloudSnapshot) {
		String snapshotVersionUuid = cloudSnapshot.getSnapshotId();
		VsphereVM vsphereVM = new VsphereVM();
		Set<String> snapshotIdSet = new HashSet<>();
		snapshotIdSet.add(snapshotVersionUuid);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_CLOUDSNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vsphereVM, snapshotFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Deletes hypervisor volume (datastore) records whose storage snapshot id list contains this
	 * snapshot's primary key.
	 */
	private void condenseDatastores(StorageCatalogSnapshot storageCatalogSnapshot) {
		String snapshotId = storageCatalogSnapshot.getPrimaryKey();
		HypervisorVolumeDTO hypervisorVolume = new HypervisorVolumeDTO();
		Set<String> snapshotIdSet = new HashSet<>();
		snapshotIdSet.add(snapshotId);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_STORAGECATALOGSNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(hypervisorVolume, snapshotFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Like condenseCloudVMs, but for datastore records.
	 */
	private void condenseCloudDatastores(CloudSnapshot cloudSnapshot) {
		String snapshotVersionUuid = cloudSnapshot.getSnapshotId();
		VsphereDatastore vsphereDatastore = new VsphereDatastore();
		Set<String> snapshotIdSet = new HashSet<>();
		snapshotIdSet.add(snapshotVersionUuid);
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PROTECTION_INFO_CLOUDSNAPSHOT_IDS, "IN", snapshotIdSet);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		catalogProviderContext.delete(vsphereDatastore, snapshotFilter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * True when at least one storage snapshot record still names this recovery point.
	 */
	private boolean isAnySnapshotRemainingForRecoveryPoint(String recPointPk) {
		StorageCatalogSnapshot storageSnap = new StorageCatalogSnapshot();
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpecWithSessionId(RECOVERY_POINT, "=", recPointPk);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpecs);
		logger.info("storage snapshot filter:"+snapshotFilter);
		long totalRecords = catalogProviderContext.getTotalRecords(storageSnap, snapshotFilter);
		if (totalRecords > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Looks up the recovery point; if it is missing, a job error is logged and nothing is deleted,
	 * not even the folder. Otherwise removes the session's file catalog folder and every record
	 * type filtered by session id plus sub-policy name, and the recovery point itself last, so if
	 * an earlier delete throws, the record is still there for a later run to find.
	 */
	public void removeAllObjectsForRecoveryPoint(String recPointPk) {
		RecoveryPoint recoveryPoint = getRecoveryPoint(recPointPk);
		if(recoveryPoint == null){
			LogUtil.jobLog(logger,LogUtil.LogType.ERROR,null,LogMessages.FAILED_FIND_RECOVERY.toString(), new Object[] {recPointPk});
			return;
		}

		Long sessionId = recoveryPoint.getSessionId();
		// The session id names the file catalog folder; session 1234 maps to the index folder
		// followed by 1234.
		String sessionToDelete = Long.toString(sessionId);
		deleteFolder(sessionToDelete);
		String subPolicyName = recoveryPoint.getSubPolicyName();

		if (!this.storageOnly) {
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
			removeAllObjectsForSession(new VsphereVsnapShot(), sessionId, subPolicyName);

			removeAllObjectsForSession(new HypervisorClusterDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorFolderDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorHostDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorManagementServerDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorNetworkDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorScsiDiskDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorVirtualDatacenterDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorVirtualDiskDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorVirtualMachineConfigInfoDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorVirtualMachineDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorVirtualMachineGroupDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorVirtualMachineSnapshotDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorVirtualNicDTO(), sessionId, subPolicyName);
			removeAllObjectsForSession(new HypervisorVolumeDTO(), sessionId, subPolicyName);

			//Get all database info records for session and delete their backup information
			deleteDatabaseMetadatas(sessionId, subPolicyName);
		}
		removeAllObjectsForSession(new CloudVolume(), sessionId, subPolicyName);
		removeAllObjectsForSession(new CloudSnapshot(), sessionId, subPolicyName);
		// Volume records are removed only when more than one version record exists for the
		// sub-policy; with exactly one, the volume is kept. The count is capped at one page of
		// 1024.
		if (getVolumeRecoveryCount(subPolicyName) > 1) {
			removeAllObjectsForSession(new StorageCatalogVolume(), sessionId, subPolicyName);
		}
		removeAllObjectsForSession(new StorageCatalogServer(), sessionId, subPolicyName);
		removeAllObjectsForSession(new StorageCatalogStorage(), sessionId, subPolicyName);
		removeAllObjectsForSession(new StorageCatalogConsistencyGroup(), sessionId, subPolicyName);
		removeAllObjectsForSession(new StorageCatalogReplication(), sessionId, subPolicyName);

		deleteRecoveryPoint(recoveryPoint);
	}

	/**
	 * Deletes records of the given type whose storage snapshot entries carry this version id.
	 */
	private void removeAllObjectsForSnapshotVersionId(DTOProviderBase obj, String snapshotVersionId)
	{
		removeAllObjectsForProperty(obj, SNAPSHOTVERSIONID, snapshotVersionId);
	}

	private void removeDbObjectsForSnapshotVersionId(String snapshotVersionId) {

		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(SNAPSHOTVERSIONID, "=", snapshotVersionId);
		String jsonFilterData = ApiFilterUtils.getFilterString(filterSpecs);

		DatabaseInfo databaseInfo = new DatabaseInfo();
		DatabaseFolderInfo databaseFolderInfo = new DatabaseFolderInfo();
		InstanceInfo instanceInfo = new InstanceInfo();

		Set<String> dbFolderPks = new HashSet<String>();

		// The base collection is tried first; the version collection is read only when the base
		// query returns nothing.
		List<DatabaseInfo> dbs = catalogProviderContext.query(databaseInfo, jsonFilterData, null, 0, 0, FilterCriteria.CollectionCriteria.BASEONLY.name());
		if (dbs.isEmpty()) {
			dbs = catalogProviderContext.query(databaseInfo, jsonFilterData, null, 0, 0, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		}
		for (DatabaseInfo db : dbs) {
			List<String> dbFolders = db.getFolderPks();
			if (dbFolders != null) {
				for (String folderPk : dbFolders) {
					if (folderPk != null) {
						dbFolderPks.add(folderPk);
					}
				}
			}
		}
		if (dbs.size() > 0) {
			boolean isLogSnapshot = false;
			// Session, instance and the LOGS check are all taken from the first database only, so
			// the others of this version are treated as sharing them.
			DatabaseInfo db = dbs.get(0);
			Long sessionId = db.getSessionId();
			String instancePk = db.getInstancePk();
			for (StorageSnapshotInfo snapshot : db.getProtectionInfo().getStorageSnapshots()) {
				// A LOGS content type on the matching storage snapshot entry marks a log backup
				// version; then no records are removed.
				if (snapshot.getSnapshotVersionId().equals(snapshotVersionId) && StorageSnapshotInfo.ContentType.LOGS.equals(snapshot.getContentType())) {
					isLogSnapshot = true;
					break;
				}
			}

			if (!isLogSnapshot) {
				removeAllObjectsForFilters(databaseInfo, filterSpecs);

				filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID, "=", sessionId);
				filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, INSTANCE_KEY, "=", instancePk);
				jsonFilterData = ApiFilterUtils.getFilterString(filterSpecs);

				// Counted after the delete above, so a zero means the instance has no databases
				// left in this session.
				Long totalDatabases = catalogProviderContext.getTotalRecords(databaseInfo, jsonFilterData);

				if (totalDatabases == 0) {
					filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID, "=", sessionId);
					filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, PRIMARY_KEY, "=", instancePk);
					removeAllObjectsForFilters(instanceInfo, filterSpecs);
					logger.info("No. of databaseInfo objects(params:" + jsonFilterData + "): " + totalDatabases + ", Deleted instanceInfo object(params:"
							+ ApiFilterUtils.getFilterString(filterSpecs) + ")");
				}

				// Each collected folder is kept if any database in the session still lists it in
				// its folder keys, and deleted otherwise.
				for (String folderPk : dbFolderPks) {
					if (folderPk != null) {
						filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID, "=", sessionId);
						filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, FOLDER_KEYS, "IN", folderPk);
						jsonFilterData = ApiFilterUtils.getFilterString(filterSpecs);
						Long count = catalogProviderContext.getTotalRecords(databaseInfo, jsonFilterData);
						if (count == 0) {
							filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID, "=", sessionId);
							filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, PRIMARY_KEY, "=", folderPk);
							jsonFilterData = ApiFilterUtils.getFilterString(filterSpecs);
							catalogProviderContext.delete(databaseFolderInfo, jsonFilterData, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
						}
					}
				}

			}
		}
	}

	/**
	 * Equality form: removes records whose property equals the single value.
	 */
	private void removeAllObjectsForProperty(DTOProviderBase obj, String propertyName, String propertyValue) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(propertyName, "=", propertyValue);
		removeAllObjectsForFilters(obj, filterSpecs);
	}

	/**
	 * Array form: removes records whose property matches any of the values through an IN filter.
	 */
	private void removeAllObjectsForProperty(DTOProviderBase obj, String propertyName, Object[] propertyValues) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(propertyName, "IN", propertyValues);
		removeAllObjectsForFilters(obj, filterSpecs);
	}

	/**
	 * Every removal helper ends here, deleting from both the base and version collections.
	 */
	private void removeAllObjectsForFilters(DTOProviderBase obj, List<FilterSpec> filterSpecs) {
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProviderContext.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}
	
	/**
	 * Returns the session id of the first hypervisor VM record tied to the version, or null when
	 * no VM record exists.
	 */
	private Long getSessionIdToDelete(String snapshotVersionId) {
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpecWithSessionId("protectionInfo.storageSnapshots.snapshotVersionId", "=", snapshotVersionId);
		String snapshotFilter = ApiFilterUtils.getFilterString(filterSpec);
		List<DTOBase> virtualMachineDtos = catalogProviderContext.query(new HypervisorVirtualMachineDTO(), snapshotFilter, null, 0, 1, null);
		logger.info("Number of virtual Machine returned from :: "+virtualMachineDtos.size());
		if (virtualMachineDtos.size() > 0) {
			HypervisorVirtualMachineDTO virtualMachibe = (HypervisorVirtualMachineDTO)virtualMachineDtos.get(0);
			return virtualMachibe.getSessionId();
		}
		return null;
	}
	
	/**
	 * Recursively deletes the session's folder under DIRECTORY_PATH; failures are logged and not
	 * thrown, and a folder that is already gone is not an error.
	 */
	public void deleteFolder(String sessionId) {

		if(this.DIRECTORY_PATH == null || this.DIRECTORY_PATH.isEmpty()) {
			return;
		}

		String destination = this.DIRECTORY_PATH + File.separator + sessionId;
		String uploadDestination = UPLOAD_DIRECTORY_PATH + File.separator;

		logger.info("Deleting File catalog directory ########## "+destination);
		try {
			FileUtils.deleteDirectory(new File(destination));
		} catch (IOException e) {
			logger.info("Failed to delete file catalog or is already deleted "+e);
		}
	}
	
	/**
	 * Deletes VM and volume records whose sessionId is any of the given sessions.
	 */
	public void condenseOffloadSnapshots(Long[] deletedJobSessions) {
		removeAllObjectsForProperty(new HypervisorVirtualMachineDTO(), "sessionId", deletedJobSessions);
		removeAllObjectsForProperty(new HypervisorVolumeDTO(), "sessionId", deletedJobSessions);
	}

	/**
	 * Session-scoped cleanup (file catalog folder, search data and, unless
	 * keepIncrementalMetadata, backup info and replication records) runs only if a VM record links
	 * the version to a session; the version-scoped deletes below always run.
	 */
	private void removeProtectionObjectsForRecoverySnapshotVersionId(String snapshotVersionId, AppCatalogProviderContext appCatalogProviderContext, String subPolicyName, boolean keepIncrementalMetadata, String jobId, TaskContext taskContext) {
		// Must run before the VM records of this version are deleted below, because the session id
		// is read from them.
		Long deleteSessionId = getSessionIdToDelete(snapshotVersionId);
		if (deleteSessionId != null) {
			String sesssionId = Long.toString(deleteSessionId);
			deleteFolder(sesssionId);
			Long[] deleteSessions = new Long[1];
			deleteSessions[0] = deleteSessionId;
			// Search-condense failures are only logged, so catalog removal still continues.
			try{
			appCatalogProviderContext.condenseLuceneSearchBySession(deleteSessions);
			}catch (Exception e) {
				logger.info("Exception occured while lucene search results condense");
			}
			// With keepIncrementalMetadata true, the backup info and replication records for the
			// version survive.
			if (!keepIncrementalMetadata) {
				logger.info("Condensing VADP metadata for session" + deleteSessionId);
				removeObjectsForSession(new HypervisorVADPBackupInfo(), deleteSessionId, subPolicyName);
				removeAllObjectsForSnapshotVersionId(new StorageCatalogReplication(), snapshotVersionId);
				removeAllObjectsForSnapshotVersionId(new StorageSnapshotReplication(), snapshotVersionId);
			}
		}
		removeAllObjectsForSnapshotVersionId(new HypervisorVirtualDiskDTO(), snapshotVersionId);
		removeAllObjectsForSnapshotVersionId(new HypervisorVirtualMachineConfigInfoDTO(), snapshotVersionId);
		removeAllObjectsForSnapshotVersionId(new HypervisorVirtualMachineDTO(), snapshotVersionId);
		removeAllObjectsForSnapshotVersionId(new HypervisorVirtualMachineSnapshotDTO(), snapshotVersionId);
		removeAllObjectsForSnapshotVersionId(new HypervisorVirtualNicDTO(), snapshotVersionId);	
		removeAllObjectsForSnapshotVersionId(new DisksInfo(), snapshotVersionId);
		removeAllObjectsForSnapshotVersionId(new CatalogBackupInfo(), snapshotVersionId);
		// Database records go through their own routine because their instance and folder parents
		// are pruned conditionally and log versions are skipped.
		removeDbObjectsForSnapshotVersionId(snapshotVersionId);
		removeAllObjectsForSnapshotVersionId(new StorageCatalogServer(), snapshotVersionId);
		removeAllObjectsForSnapshotVersionId(new StorageCatalogStorage(), snapshotVersionId);
		removeAllObjectsForSnapshotVersionId(new StorageCatalogConsistencyGroup(), snapshotVersionId);
	}

	/**
	 * Number of StorageCatalogVolume version records for the sub-policy, read as one page of at
	 * most 1024, so larger totals come back as 1024; a null result gives 0.
	 */
	public int getVolumeRecoveryCount(String subPolicyName) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(SUB_POLICY_NAME,	"=", subPolicyName);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogVolume> volumes = catalogProviderContext.query(new StorageCatalogVolume(), filter.toString(), null, 0, 1024, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if (volumes != null) {
			return volumes.size();
		}
		return 0;

	}

	/**
	 * For each database in the session and sub-policy (one page of up to 4096), deletes its backup
	 * metadata and log backup status records and its blob record, then removes all
	 * database-related records for the session. The metadata pass must come first because its keys
	 * are read from the DatabaseInfo records deleted afterwards.
	 */
	public void deleteDatabaseMetadatas(Long sessionId, String subPolicyName) {
		try {
			List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID,	"=", sessionId);
			filterSpecs =  ApiFilterUtils.addFilterSpec(filterSpecs, SUB_POLICY_NAME, "=", subPolicyName);
			String filter = ApiFilterUtils.getFilterString(filterSpecs);
			List<DatabaseInfo> databases = catalogProviderContext.query(new DatabaseInfo(), filter, null, 0, 4096, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
			for (DatabaseInfo database : databases	) {
				ProtectionInfo protectionInfo = database.getProtectionInfo();
				if (protectionInfo == null) {
					continue;
				}
				String backupMetaDataKey = protectionInfo.getBackupMetadata();
				if (backupMetaDataKey != null) {
					filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID,	"=", sessionId);
					ApiFilterUtils.addFilterSpec(filterSpecs, PRIMARY_KEY, "=", backupMetaDataKey);
					filter = ApiFilterUtils.getFilterString(filterSpecs);
					catalogProviderContext.delete(new BackupMetaData(), filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
					catalogProviderContext.delete(new LogBackupStatus(), filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
				}

				String vssMetaDataKey = protectionInfo.getBackupDocumentKey();
				if (vssMetaDataKey != null) {
					logger.info("Deleting blob record with key :"+vssMetaDataKey);
					try {
						// A missing blob record is tolerated here, but a non-numeric key throws
						// NumberFormatException, which the outer catch handles, ending the pass
						// for the remaining databases.
						catalogProviderContext.deleteBlobRecord(Long.parseLong(vssMetaDataKey));
					} catch (XSBRecordDoesNotExistException e) {
						logger.info("Ignoring record does not exist exception for vss meta data");
					}
				}



			}
		} catch (Exception e) {
			// Any failure in the metadata pass is reported as a job warning with the full trace at
			// info level; record removal below still runs.
			LogUtil.jobLog(logger,LogUtil.LogType.WARN,null,LogMessages.FAILED_CONDENSE_BACKUP_METADATA.toString(), new Object[] {e.getLocalizedMessage()});
			logger.info("Exception stack trace:", e);
		}

		// Runs whether or not the metadata pass succeeded, so the database records are removed
		// even when their metadata could not be.
		removeAllObjectsForSession(new InstanceInfo(), sessionId, subPolicyName);
		removeAllObjectsForSession(new DatabaseGroupInfo(), sessionId, subPolicyName);
		removeAllObjectsForSession(new DatabaseInfo(), sessionId, subPolicyName);
		removeAllObjectsForSession(new DisksInfo(), sessionId, subPolicyName);
		removeAllObjectsForSession(new VolumeInfo(), sessionId, subPolicyName);
		removeAllObjectsForSession(new AppServerInfo(), sessionId, subPolicyName);

		removeAllObjectsForSession(new DatabaseFolderInfo(), sessionId, subPolicyName);
	}
	
	/**
	 * Returns the first recovery point with this primary key from either collection, or null when
	 * none exists.
	 */
	public RecoveryPoint getRecoveryPoint(String recPointPk) {
		List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", recPointPk);
		String recPointFilter = ApiFilterUtils.getFilterString(filterSpec);
		RecoveryPoint recoveryPoint = new RecoveryPoint();
		List<DTOBase> recoveryPoints = catalogProviderContext.query(recoveryPoint, recPointFilter, null, 0, 1, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		if (recoveryPoints.size() > 0) {
			return (RecoveryPoint)recoveryPoints.get(0);
		}
		return null;
	}

	/**
	 * Filters on session id and the nested protectionInfo.subPolicyName path.
	 */
	private void removeAllObjectsForSession(DTOProviderBase obj, Long sessionId, String subPolicyName) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID,	"=", sessionId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, SUB_POLICY_NAME, "=", subPolicyName);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProviderContext.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}
	
	/**
	 * Same as removeAllObjectsForSession, but filters on the top-level subPolicyName property.
	 */
	private void removeObjectsForSession(DTOProviderBase obj, Long sessionId, String subPolicyName) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID,	"=", sessionId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, SUBPOLICYNAME, "=", subPolicyName);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProviderContext.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * Deletes the recovery point by its primary key from both collections.
	 */
	public void deleteRecoveryPoint(RecoveryPoint recoveryPoint) {
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(PRIMARY_KEY, "=", recoveryPoint.getPrimaryKey());
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProviderContext.delete(recoveryPoint, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}
	
	/**
	 * Deletes the snapshot record, expires the job session's catalog once no storage snapshot of
	 * that session is left, and stops if live copies of its version remain. Otherwise removes
	 * objects by version id, or by recovery point for VSNAP snapshots that have no version id. A
	 * null snapshot is a no-op.
	 */
	public void condenseStorageSnapshot(StorageCatalogSnapshot snapshot, ProtectionCatalogProviderContext catalogContext, AppCatalogProviderContext applicationCatalogProvider,boolean keepIncrementalMetadata,TaskContext taskContext,CatalogFactory catalogFactory, EnumMessageSource messageSource) {
		if (snapshot == null ) {
			return;
		}
		this.catalogProviderContext = catalogContext;
		this.appCatalogProvider = applicationCatalogProvider;
		// When no application context is passed, one is built from the factory's application
		// catalog, which needs a non-null task context.
		if (applicationCatalogProvider == null && catalogFactory !=null){
			appCatalogProvider = new AppCatalogProviderContext((ApplicationCatalogProvider) catalogFactory.getCatalog("application", null).connect(null), taskContext.getJobsessionContext(), null);
		}
		this.storageOnly = storageOnly;
		logger.info("Processing snapshot for condensing:"+snapshot.getName()+":"+storageOnly);
		// The delete comes before the session and copy checks so that this snapshot's own record
		// is not counted. Example: session 77 holding only this snapshot gives an empty query
		// afterwards, so the session is expired.
		deleteStorageSnapshot(snapshot);
		if(!isOtherCatalogSnapshotForSession(snapshot.getSessionId())){
			expireJobSessionFromCatalog(snapshot.getSessionId(),snapshot.getJobId(),taskContext);
		}
		boolean hasCopies = doesSnapshotHaveCopies(snapshot);
		if (hasCopies) {
			logger.info("Snapshot has copies. Not condensing protected objects now :::: "+snapshot.getPrimaryKey());
			return;
		}

		if (snapshot.getSnapshotVersionId() != null) {
			logger.info("Removing objects for snapshotVersionId :::"+snapshot.getSnapshotVersionId());
			// Sub-policy name comes from protectionInfo and scopes the backup-info removal; it
			// stays empty when protectionInfo is null.
			String subPolicyName = "";
			String jobId = jobId = snapshot.getJobId();
			if (snapshot.getProtectionInfo() != null) {
				subPolicyName = snapshot.getProtectionInfo().getSubPolicyName();
			}
			removeProtectionObjectsForRecoverySnapshotVersionId(snapshot.getSnapshotVersionId(),appCatalogProvider,subPolicyName,keepIncrementalMetadata,jobId,taskContext);
		} else if (snapshot.getStorageType().equalsIgnoreCase("VSNAP")) {
			logger.info("Removing legacy objects for recoveryPoint::: "+snapshot.getProtectionInfo().getRecoveryPoint());
			// The recovery point in protectionInfo wins; the top-level recoveryPoint field is the
			// fallback when it is null.
			String recoveryPoint = (snapshot.getProtectionInfo().getRecoveryPoint() != null) ? snapshot.getProtectionInfo().getRecoveryPoint() : snapshot.getRecoveryPoint();
			removeAllObjectsForRecoveryPoint(recoveryPoint);
		}

	}

	/**
	 * Deletes the DatabaseInfo with this primary key, limited to the given session.
	 */
	public void deleteDatabaseSession(String databaseId, Long sessionId)
	{
		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID,	"=", sessionId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, PRIMARY_KEY, "=", databaseId);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		catalogProviderContext.delete(new DatabaseInfo(), filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}
	
	/**
	 * Checks whether any storage catalog snapshots remain in the catalog for the given job session.
	 * @param sessionId
	 * @return boolean
	 */
	public boolean isOtherCatalogSnapshotForSession(Long sessionId) {

		List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(SESSION_ID,	"=", sessionId);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);

		// Reads the base collection only, in one page of up to 32768, and logs each remaining
		// snapshot before deciding.
		List<StorageCatalogSnapshot> catalogSnapshotsForSession = catalogProviderContext.query(new StorageCatalogSnapshot(), filter.toString(), null, 0, 32768, FilterCriteria.CollectionCriteria.BASEONLY.name());

		for(StorageCatalogSnapshot catalogSnapshot : catalogSnapshotsForSession) {
			logger.info("Snapshot remaining for jobSession "+catalogSnapshot.getSessionId()+" in catalog " +catalogSnapshot.getName());
		}

		if(catalogSnapshotsForSession!= null && ! catalogSnapshotsForSession.isEmpty()) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Deletes the group snapshot and its member snapshots, then runs recovery-point-wide cleanup
	 * when no storage snapshot references the recovery point any more.
	 */
	public void condenseStorageConsistencyGroupSnapshot(StorageCatalogConsistencyGroupSnapshot snapshot, ProtectionCatalogProviderContext catalogContext,boolean storageOnly) {
		this.catalogProviderContext = catalogContext;
		this.storageOnly = storageOnly;
		logger.info("Processing consistency group snapshot for condensing:"+snapshot.getName()+":"+this.storageOnly);
		deleteConsistencyGroupStorageSnapshot(snapshot, this.storageOnly);
		String recPointPk = snapshot.getRecoveryPoint();
		if (!isAnySnapshotRemainingForRecoveryPoint(recPointPk)) {
			logger.info("No more snapshots remaining for recovery point (" + recPointPk + "). Removing all objects for recovery point");
			removeAllObjectsForRecoveryPoint(recPointPk);
		} else {
			logger.info("More snapshots remaining for recovery point(" + recPointPk + "). Not deleting objects now.");
		}
	}
	
	/**
	 * Posts an expire-catalog action for the session unless it is already among the job's expired
	 * sessions. A null session is a no-op, and REST failures are logged as job errors and not
	 * thrown.
	 */
	public void expireJobSessionFromCatalog(Long jobSession,String jobId,TaskContext taskContext) {
		
		if(jobSession == null) {
			return;
		}
		logger.info("Expiring job Session ie. hasCatalog to false:: "+jobSession);
		
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
		
	    List<Map<String, Object>> sessions = null;
	    new ArrayList<Long>();
	    
	    // If the job session is already expired, do not process further.
		if(isJobSessionAlreadyExpired(jobSession, jobId, taskContext)) {
			return;
		}
	    
	    try {
	    	// Request headers carry the user session id taken from the task context.
	    	HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());

	    	// The path is the session id appended to the base endpoint plus the expirecatalog
	    	// action; session 77 becomes the base followed by /77 and that action.
	    	String jobSessionsURL = JOBSESSION_URL+"/"+String.valueOf(jobSession)+"?action=expirecatalog";
	    	logger.info("Expiring catalog :::" + jobSessionsURL);

		    Map<String, Object> response =
		            restTemplate.exchange(new URI(jobSessionsURL), HttpMethod.POST, request, Map.class).getBody();
		  
		    sessions = (List<Map<String, Object>>)response.get("sessions");
	    }catch(Exception e) {
	    	LogUtil.jobLog(logger,LogUtil.LogType.ERROR,null,LogMessages.FAILED_EXPIRE_JOB_SESSION.toString(), new Object[] {e});
	    }	
	}
	
	/**
	 * Checks whether the given job session is already among the expired sessions of the job.
	 * 
	 * @param jobSession job session id
	 * @param jobId job id
	 * @param taskContext task context
	 * @return true if the job session is already expired
	 */		
	public boolean isJobSessionAlreadyExpired(Long jobSession,String jobId,TaskContext taskContext) {
		// The current time is the expiry cutoff, so every session of the job with expirationTime
		// at or before now and hasCatalog true is fetched; a failed fetch yields an empty array
		// and false.
		long timeExpired = System.currentTimeMillis();
		String timeOfExpiry = Long.toString(timeExpired);
		Long[] expiredSessions = getExpiredJobSession(timeOfExpiry,null,jobId,taskContext);
		logger.info("Total Sessions for job " + jobId + " are :"+expiredSessions.length);
		if(isSessionExpiredSession(jobSession,expiredSessions)) {
			logger.info("Job session is already expired "+jobSession);
			return true ;
		}
		return false;
	}
	
	/**
	 * Linear scan comparing unboxed values, because == on two Long objects compares references.
	 */
	public boolean isSessionExpiredSession(Long jobSession,Long[] expiredSessions) {
		
		for (Long expiredSession : expiredSessions) {
			if(jobSession.longValue() == expiredSession.longValue()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the sorted ids of job sessions of the given job that expired by the given time and still have a catalog.
	 * 
	 * @param timeOfExpiry expiration time limit
	 * @param serviceId optional policy service id
	 * @param jobId job id
	 * @param taskContext task context
	 * @return Long[] ids of expired sessions for matching criteria
	 */
	public Long[] getExpiredJobSession(String timeOfExpiry, String serviceId,String jobId,TaskContext taskContext){
	    
	    // Queries the job's sessions with expirationTime at or before the cutoff and hasCatalog
	    // true, optionally narrowed by serviceId, and returns their ids in ascending order. A REST
	    // failure is logged and gives an empty array.
	    RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
		
	    List<Map<String, Object>> sessions = null;
	    List<Long> sessionIds = new ArrayList<Long>();
	    
	    
	    try {
		    HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
		    List<FilterWithOp> filter = new ArrayList<FilterWithOp>();
			FilterWithOp endTimeRange = new FilterWithOp("expirationTime","<=",timeOfExpiry);
			filter.add(endTimeRange);
			FilterWithOp hasCatalog = new FilterWithOp("hasCatalog","=","true");
			filter.add(hasCatalog);
			if(serviceId != null) {    
			    FilterWithOp jobFilter = new FilterWithOp("serviceId","=",serviceId);
			    filter.add(jobFilter);
			}
			FilterWithOp jobFilter = new FilterWithOp("jobId","=",jobId);
			filter.add(jobFilter);	    
			// The filter list's string form is URL-encoded as UTF-8 and passed as a single filter
			// query parameter.
			String jobSessionsURL = JOBSESSION_URL+ "?filter="+URLEncoder.encode(filter.toString(), "UTF-8");
			Map<String, Object> response =
			        restTemplate.exchange(new URI(jobSessionsURL), HttpMethod.GET, request, Map.class).getBody();
			sessions = (List<Map<String, Object>>)response.get("sessions");
	    }catch(Exception e) {
	    	LogUtil.jobLog(logger,LogUtil.LogType.ERROR,null,LogMessages.FAILED_GET_EXPIRED_JOB_SESSION_SERVICE_ID.toString(), new Object[] {serviceId});
	    }	
		
		if (sessions != null) {
			for (Map<String, Object> session : sessions) {
		    	// The id is parsed from its string form, so numeric and string ids both work; a
		    	// non-numeric id throws outside the try and reaches the caller.
		    	Long sessionId = Long.parseLong(session.get("id").toString());
		    	logger.info("Sessions expired for job " + jobId + " is ::: "+sessionId);
			    sessionIds.add(sessionId);
		    }
		}
		
		Collections.sort(sessionIds);

		return sessionIds.toArray(new Long[sessionIds.size()]);
	}

	/**
	 * Lets callers use public helpers such as removeAllObjectsForRecoveryPoint without going
	 * through a condense entry point first.
	 */
	public void setCatalogProviderContext(ProtectionCatalogProviderContext catalogProviderContext) {
		this.catalogProviderContext = catalogProviderContext;
	}

	
	
}
