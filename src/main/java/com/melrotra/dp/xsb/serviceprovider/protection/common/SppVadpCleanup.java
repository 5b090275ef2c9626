/*
 * Expires storage snapshots that belong to a set of jobs. initSppCleanup stores the task context
 * and job ids and connects the recovery catalog. deleteVadpPolicy then queries the catalog for
 * those jobs' snapshots and groups them by storage controller. For each controller it resolves a
 * live server, and for each snapshot with DAYS retention it destroys the snapshot on storage,
 * removes the parent volume when it is empty and logically deleted, and condenses the catalog.
 * Storage errors for one controller or snapshot are logged and the loop moves on. The bean is
 * prototype-scoped, so each injection gets its own instance and state.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("sppVadpCleanup")
@Scope ( value = "prototype")
public class SppVadpCleanup {
	private static final Logger logger = LoggerFactory.getLogger(SppVadpCleanup.class);

	// Set once by createCatalogProvider; every catalog query and update here goes through it.
	private ProtectionCatalogProviderContext catalogProtectionProvider;	
	private TaskContext taskContext;
	// Replaced on each getStorageServer call and closed before that call returns.
	protected StorageSession session;
	// Job ids used in the catalog IN filter of getDeletedSnapshots.
	private Set<String> jobsToCleanup;

	@Autowired
	private StorageSessionFactory storageSessionFactory;
	
	@Autowired
	private CatalogFactory catalogFactory;
	
	@Autowired
	private EnumMessageSource messageSource;
	
	// Created per instance rather than injected; called after each expiry attempt to condense the
	// snapshot's catalog entries.
	private CatalogCondense catCondense = new CatalogCondense();	

	// Must run before deleteVadpPolicy, which reads the task context, the job ids and the catalog
	// provider set here.
	public void initSppCleanup(TaskContext taskContext, Set<String> jobsToCleanup) {
		this.taskContext = taskContext;
		this.jobsToCleanup = jobsToCleanup;
		createCatalogProvider();
	}
	
	// Grouping key for snapshots. Equality and hashing use only storageId, so snapshots with ids
	// s1/typeA and s1/typeB share one key, and the type of the first one seen is kept for the
	// server lookup.
	class StorageControllerInfo {
		String storageId;
		String storageType;

		StorageControllerInfo(String storageId, String storageType) {
			this.storageId = storageId;
			this.storageType = storageType;
		}

		@Override
		public int hashCode() {
			// A null id falls back to identity hashing.
			return storageId == null ? super.hashCode() : storageId.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			if (!(obj instanceof StorageControllerInfo)) {
				return false;
			}

			if (obj == this) {
				return true;
			}

			StorageControllerInfo rhs = (StorageControllerInfo) obj;
			return (storageId.equals(rhs.getStorageId()));
		}

		public String getStorageId() {
			return storageId;
		}
		public void setStorageId(String storageId) {
			this.storageId = storageId;
		}
		public String getStorageType() {
			return storageType;
		}
		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}
	}

	/*
	 * Delete a snapshot *and* the volume associated with the snapshot. 
 	 */
	public void deleteVadpPolicy() {
		
		// get catalog providers
		AppCatalogProviderContext appCatalogProviderContext = new AppCatalogProviderContext(
				(ApplicationCatalogProvider) catalogFactory.getCatalog("application", null).connect(null),
				taskContext.getJobsessionContext(), null);
		
		// find the catalog snapshots of the jobs to clean up
		// organize them by the storage controller they reside on
		Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> categorizedSnapshots = getDeletedSnapshots(taskContext);
		
		// for each storage controller
		for (Map.Entry<StorageControllerInfo, Set<StorageCatalogSnapshot>> storageSnapshotInfo : categorizedSnapshots.entrySet()) {

			// get the storage server object
			try {
				// A null server, returned when no server matches, is passed on; getStorageSnapshot
				// then yields null and every snapshot of this controller is skipped.
				StorageServer server = getStorageServer(storageSnapshotInfo.getKey());

				for (StorageCatalogSnapshot storageCatalogSnapshot : storageSnapshotInfo.getValue()) {
					
					// This inner try keeps a storage failure on one snapshot from aborting the
					// rest of this controller's snapshots.
					try {
						// get snapshot infomation
						StorageSnapshot storageSnapshot = getStorageSnapshot(server, storageCatalogSnapshot);

						// Null when the catalog volume, the server or the storage volume id could
						// not be resolved; such a snapshot is skipped and its catalog entry is
						// left alone.
						if (storageSnapshot != null) {
							// The retention type is compared case-insensitively, so "days" also
							// matches; any other type leaves the snapshot on storage and in the
							// catalog.
							ProtectionInfo protectionInfo = storageCatalogSnapshot.getProtectionInfo();
							
							// destroy, only if the snapshot expiration criteria is DAYS
							if (protectionInfo.getRetentionInfo().getType().equalsIgnoreCase("DAYS")) {
								logger.info("Expiring snapshot " + storageSnapshot.getName() + " from storage controller "
										+ server.getName());
								// The destroy call sits outside the inner try, so its exceptions
								// skip the catch clauses below and reach the per-snapshot
								// StorageException handler if they are of that type.
								storageSnapshot.destroy();
								try {
									// Volume cleanup runs before condensing, so an exception from
									// it skips the first condense call and is handled by the catch
									// clauses below.
									checkAndDeleteVolume(server, storageCatalogSnapshot);
									catCondense.condenseStorageSnapshot(storageCatalogSnapshot, 
											catalogProtectionProvider, appCatalogProviderContext, true, taskContext,
											catalogFactory, messageSource);
								}  catch ( StorageSnapshotDeleteClonePresentException e) {
									logger.info("Unable to delete snapshot " + storageCatalogSnapshot.getName() + " as clones are present on it" +
											e.getMessage());
								} catch (StorageSnapshotPendingException e) {
									// A pending snapshot is not condensed; instead its catalog row
									// is flagged as logically deleted.
									LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SNAPSHOT_MARKED_LOGICALLY_DELETED.toString(), storageCatalogSnapshot.getName());									
									updateCatalogSetLogicallyDeleted(storageCatalogSnapshot.getPrimaryKey());
								} catch (StorageSnapshotLockedException e) {
									// A locked snapshot only produces a warning; its catalog entry
									// stays.
									LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.PLEASE_INCREASE_SOURCE_RETENTION_INCREASE_REPLICATION.toString(), e.getMessage());
								} catch (XSBException e) {
									// Any other XSBException still condenses the catalog entry, as
									// on the success path.
									catCondense.condenseStorageSnapshot(storageCatalogSnapshot, 
											catalogProtectionProvider, appCatalogProviderContext, true, taskContext,
											catalogFactory, messageSource);
								}
							}
						}
					} catch (StorageException e) {
						// Storage errors while looking up or destroying one snapshot are logged
						// and the loop continues with the next.
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_STORAGE_SNAPSHOT.toString(), e.getMessage());
					}
				}
			} catch (StorageException e) {
				// A failure resolving the server skips all snapshots grouped under this
				// controller.
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_STORAGE_SERVER.toString(), e.getMessage());
			}
		}
	}
	
	// Finds the catalog snapshot by primary key and sets its flags field to 1, using the
	// BASEANDVERSION collection criteria.
	public void updateCatalogSetLogicallyDeleted(String snapshotPk) {
		Map<String, Object> updateData = new HashMap<String, Object>();
		List<ApiFilterUtils.FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", snapshotPk);
		String filter = ApiFilterUtils.getFilterString(filterSpec);
		updateData.put("flags", 1);
		catalogProtectionProvider.update(new StorageCatalogSnapshot(), filter, updateData,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}
	
	/*
	 * Delete the parent volume of a snapshot if no snapshots remain on it and the
	 * catalog volume is logically deleted. Always returns null.
	 */
	private StorageSnapshot checkAndDeleteVolume(StorageServer server, StorageCatalogSnapshot snapshot)  throws StorageException {
		StorageSnapshot storageSnapshot = null;
		
		// get parent volume
        String volumeFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", snapshot.getParentPrimaryKey()));
        // Looks up the parent catalog volume by primary key; only the first result is used, and
        // with none the method does nothing.
        List<StorageCatalogVolume> volumes = catalogProtectionProvider.query(new StorageCatalogVolume(), volumeFilterData, null, 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());		
		logger.info("Checking if volume can be deleted for snapshot " + snapshot.getName());
		if (volumes != null && volumes.size() > 0) {
			
			StorageCatalogVolume catalogVolume = volumes.get(0);
			logger.info("Checking volume " + catalogVolume.getName());
			
			try {
				StorageVolume volume = server.getVolume(catalogVolume.getStorageVolumeId(), null);
                // The storage volume is fetched after the caller destroyed the snapshot, so its
                // snapshot list already reflects that deletion.
                StorageSnapshot [] snapshots = volume.getSnapshots();
                int snapshotsRemaining;

                // Only a null array leads to deletion; a non-null array, even an empty one, is
                // logged with its length and the volume is kept.
                if (snapshots != null) {
                    
                	// there are remaining snapshots in the volume. Do not do anything
                	snapshotsRemaining = snapshots.length;
                    logger.info("Volume " + catalogVolume.getName() + " remaining snapshots " + snapshotsRemaining + " logicallyDeleted " + catalogVolume.isLogicalDelete());
                } else {
                	// verify the catalog volume has been logically deleted
                	if (catalogVolume.isLogicalDelete()) {
	                	// there are no remaining snapshots in the volume. Delete it
                		logger.info("Deleting volume " + volume.getName());
	                	// Runs only when storage reports no snapshot array and the catalog already
	                	// marks the volume logically deleted; both conditions must hold.
	                	volume.destroy(false, true);                		
                	}
                }
			} catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException | StorageSnapshotGetException e) {
                throw (e);
			}			
		}
		
		return storageSnapshot;
	}
	
	private StorageSnapshot getStorageSnapshot(StorageServer server, StorageCatalogSnapshot snapshot)  throws StorageException {
		StorageSnapshot storageSnapshot = null;
		// Resolves the storage volume id through the parent catalog volume, then asks that storage
		// volume for the snapshot by its storage id.
		String volumeFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", snapshot.getParentPrimaryKey()));
        List<StorageCatalogVolume> volumes = catalogProtectionProvider.query(new StorageCatalogVolume(), volumeFilterData, null, 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if (volumes != null && volumes.size() > 0) {
			StorageCatalogVolume catalogVolume = volumes.get(0);
			// The server check comes after the catalog query, so a missing server still costs one
			// catalog lookup; the result is null either way.
			if (server == null) {
				return null;
			}
			try {
				// A catalog volume without a storage volume id yields null, so the caller skips
				// the snapshot.
				if (catalogVolume!= null && catalogVolume.getStorageVolumeId() != null) {
					StorageVolume volume = server.getVolume(catalogVolume.getStorageVolumeId(), null);
					storageSnapshot = volume.getSnapshot(snapshot.getStorageSnapshotId());
				} else {
					storageSnapshot = null;
				}
			} catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException
					| StorageSnapshotGetException | StorageSnapshotNotFoundException  e) {
                throw (e);
			}			
		}
		
		return storageSnapshot;
	}

	private StorageServer getStorageServer(StorageControllerInfo storageControllerInfo) throws StorageException {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		// Each call opens a new session for the run-as user of the job session; the finally block
		// closes it when a server is found, when none matches and when retrieval fails.
		session = storageSessionFactory.getStorageSession(userContext);

		try {
			List<StorageServer> servers = session.getServersByStorageType(storageControllerInfo.getStorageType());
			for (StorageServer server : servers) {
				// Server ids are compared case-insensitively, and the first match is returned.
				if (server.getStorageServerId().equalsIgnoreCase(storageControllerInfo.getStorageId())) {
					return server;
				}
			}
		} catch (RetrievalFailedException e) {
			throw (e);
		} finally {
			session.close();
		}

		// When no server matches, null is returned rather than an exception thrown.
		return null;
	}

	/*
	 * Get all catalog snapshots of the jobs to clean up, grouped by the
	 * storage controller they reside on.
	 */
	private Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> getDeletedSnapshots(TaskContext taskContext) {
		// Matches every catalog snapshot whose jobId is in jobsToCleanup.
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "IN", jobsToCleanup);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		// Issued once with BASEONLY records; there is no paging loop around it.
		List<StorageCatalogSnapshot> storageSnapshots = catalogProtectionProvider.query(
				new StorageCatalogSnapshot(), filterString, null, 0, 32768,
				FilterCriteria.CollectionCriteria.BASEONLY.name());

		Map<StorageControllerInfo, Set<StorageCatalogSnapshot>> categorizedSnapshots = new HashMap<StorageControllerInfo, Set<StorageCatalogSnapshot>>();
		StorageControllerInfo controller;
		Set<StorageCatalogSnapshot> snapshotsOnController;

		// Every returned snapshot is grouped regardless of retention type; the DAYS check happens
		// later in deleteVadpPolicy.
		for (StorageCatalogSnapshot snapshot : storageSnapshots ) {
			controller = new StorageControllerInfo(snapshot.getStorageServerId(), snapshot.getStorageType());
			snapshotsOnController = categorizedSnapshots.get(controller);
			// The first snapshot for a controller creates its set; later ones reuse it through the
			// id-only equality of StorageControllerInfo.
			if (snapshotsOnController == null) {
				snapshotsOnController = new HashSet<StorageCatalogSnapshot>();
				categorizedSnapshots.put(controller, snapshotsOnController);
			}

			logger.info("Snapshot " + snapshot.getName() + " for policy " + snapshot.getProtectionInfo().getPolicyName() 
					+ " is candidate for expiration");
			snapshotsOnController.add(snapshot);				
		}

		return categorizedSnapshots;
	}

	private void createCatalogProvider() {
		// An existing provider is reused, so calling initSppCleanup again keeps the first provider
		// even if the task context changed.
		if (catalogProtectionProvider != null) {
			return;
		}

		// Connects the recovery catalog and wraps it with the job session context and the message
		// source.
		catalogProtectionProvider = new ProtectionCatalogProviderContext(
				(RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null),
				taskContext.getJobsessionContext(), messageSource);
	}	

 
}
