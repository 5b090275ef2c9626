package com.melrotra.dp.xsb.serviceprovider.protection.common;
import com.catalogic.ecx.serviceprovider.common.resourcelocker.ResourceLocker;
import com.catalogic.ecx.serviceprovider.common.storage.StorageServer;
import com.catalogic.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.StorageVolume;
import com.catalogic.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.catalogic.ecx.serviceprovider.common.storage.util.StorageCache;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each cleanup task its own instance, because the policy, task context,
 * catalog contexts and job ids are held in fields for the whole run.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl implements ProtectionCleanup {
	private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);

	private TaskContext taskContext;
	private Policies.Policy policy;
	private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
	private AppCatalogProviderContext appCatalogProviderContext;
	private Set<String> jobIdsForCleanup;
	private HashMap<String, String> snapshotToCloneErrorMsgMap;

	private StorageCache storageCache = null;
	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private NotificationDAO notificationDAO;
	@Autowired
	private ResourceLocker resourceLocker;
	
	private CatalogCondense catCondense = new CatalogCondense();

	/**
	 * Builds the catalog key of the volume a snapshot belongs to. A parent key that already
	 * contains "." is used as it is. A bare key is prefixed with the storage id, for example
	 * storage "2" and parent "1001" give "2.volumeArchive.1001" for archive and "2.volume.1001"
	 * for cloud or local. A null parent key is resolved by the server from the storage volume id.
	 */
	public String getSnapshotParentPrimaryKey(StorageCatalogSnapshot snapshot, StorageServer server) {
		String parentVolPk = null;
		if (snapshot == null) {
			return null;
		}

		if (snapshot.getParentPrimaryKey() == null) {
			parentVolPk = server.getObjectCatalogPk("volume", snapshot.getStorageVolumeId());
		} else if (snapshot.getParentPrimaryKey().contains(".")) {
			parentVolPk = snapshot.getParentPrimaryKey();
		} else {
			logger.info("Value of offloadPartnerType is ++::::" + snapshot.getOffloadPartnerType());
			if ("archive".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volumeArchive."
						+ snapshot.getParentPrimaryKey();
			} else if ("cloud".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			} else {
				// For Local Snapshots
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			}

		}

		return parentVolPk;
	}

	/**
	 * Returns null when the volume or snapshot is gone on storage, or when the catalog volume has
	 * no storage volume id. When the catalog has no matching volume at all, it returns an empty
	 * holder with neither snapshot nor volume set.
	 */
	private StorageVolumeSnapshot getStorageSnapshot(StorageServer server, StorageCatalogSnapshot snapshot)
			throws StorageException {
		StorageVolumeSnapshot storageVolumeSnapshot = new StorageVolumeSnapshot();
		StorageSnapshot storageSnapshot = null;
		String parentVolPk = null;

		if (snapshot == null || server == null) {
			return null;
		}
		if (snapshot.getParentPrimaryKey() == null) {
			parentVolPk = server.getObjectCatalogPk("volume", snapshot.getStorageVolumeId());
			logger.info("snapshot primary key null , generated pk  is " + parentVolPk);
		} else if (snapshot.getParentPrimaryKey().contains(".")) {
			parentVolPk = snapshot.getParentPrimaryKey();
		} else {
			if ("archive".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volumeArchive."
						+ snapshot.getParentPrimaryKey();
			} else if ("cloud".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			} else {
				// For Local Snapshots
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			}

		}

		String volumeFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", parentVolPk));
		// Only the first catalog match is used (offset 0, limit 1).
		List<StorageCatalogVolume> volumes = recoveryCatalogProviderContext.query(new StorageCatalogVolume(),
				volumeFilterData, null, 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());

		if (volumes != null && volumes.size() > 0) {
			StorageCatalogVolume catalogVolume = volumes.get(0);
			if (server == null) {
				logger.info("Server is null ");
				return null;
			}
			StorageVolume volume = null;

			if (catalogVolume == null || catalogVolume.getStorageVolumeId() == null) {
				return null;
			}
			StorageVolumeParams params = null;
			logger.info("The storage type for the snapshot " + snapshot.getStorageType());

			// Offload parameters are set only for cloud or archive copies; local volumes are
			// looked up with null parameters.
			if (snapshot != null && isOffloadTypeCloudOrArchive(snapshot)) {
				params = new StorageVolumeParams();
				params.setPartnerType(getOffloadTypeFromStorageCatalogSnapshot(snapshot));
				params.setCloudPartnerId((snapshot.getOffloadPartnerId()));
			}

			try {
				volume = storageCache.getVolume(server, catalogVolume.getStorageVolumeId(), params);
				if (volume != null) {
					storageSnapshot = volume.getSnapshot(snapshot.getStorageSnapshotId());
					storageVolumeSnapshot.setSnapshot(storageSnapshot);
					storageVolumeSnapshot.setVolume(volume);
				}
			} catch (StorageVolumeNotFoundException e) {
				if (volume != null) {
					// Evict the cached volume so the next lookup goes back to the server.
					storageCache.removeVolume(server, volume.getId(), params);
				}
				logger.info(" Storage catalog volume not found on sever" + catalogVolume.getName() + " Server Id "
						+ catalogVolume.getStorageServerId());
				return null;
			} catch (StorageSnapshotNotFoundException e) {
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
						LogMessages.STORAGE_CATALOG_SNAPSHOT_FOUND_SEVER_SNAPSHOT_TYPE_SERVER_ID_POLICY.toString(),
						new Object[] { snapshot.getName(), snapshot.getStorageType(), snapshot.getStorageServerId(),
								policy.getName() });
				return null;
			} catch (StorageConnectionException | StorageVolumeGetException | StorageSnapshotGetException e) {
				// Connection and lookup failures go to the caller so they are not mistaken for a
				// missing volume.
				throw e;
			}
		}

		return storageVolumeSnapshot;
	}

	/**
	 * Deletes the snapshot's volume once no snapshots are left on it. A locked volume, or a volume
	 * or snapshot from a snapshot SLA, is left alone.
	 */
	private StorageSnapshot checkAndDeleteVolume(StorageServer server, StorageCatalogSnapshot snapshot,
			boolean forcedDelete, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots)
			throws StorageException {
		logger.info("Check and delete vol for snapshot ");
		StorageSnapshot storageSnapshot = null;
		String parentVolPk = null;
		if (snapshot == null) {
			return null;
		}

		if (snapshot.getParentPrimaryKey() == null) {
			parentVolPk = snapshot.getStorageId() + ".volume."
					+ snapshot.getParentPrimaryKey();
		} else if (snapshot.getParentPrimaryKey().contains(".")) {
			parentVolPk = snapshot.getParentPrimaryKey();
		} else {
			if ("archive".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volumeArchive."
						+ snapshot.getParentPrimaryKey();
			} else if ("cloud".equalsIgnoreCase(snapshot.getOffloadPartnerType())) {
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			} else {
				// For Local Snapshots
				parentVolPk = snapshot.getStorageId() + ".volume."
						+ snapshot.getParentPrimaryKey();
			}

		}

		String volumeFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", parentVolPk));
		List<StorageCatalogVolume> volumes = recoveryCatalogProviderContext.query(new StorageCatalogVolume(),
				volumeFilterData, null, 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		logger.info("Checking if volume can be deleted for snapshot " + snapshot.getName() + policy.getName());
		if (volumes != null && volumes.size() > 0) {
			logger.info("Catalog volume size returned for policy " + policy.getName() + " size " + volumes.size());
			StorageCatalogVolume catalogVolume = volumes.get(0);
			if (catalogVolume == null) {
				logger.info("No storage catalog volume found for job " + policy.getName());
				return storageSnapshot;
			}

			logger.info("Checking volume " + catalogVolume.getName() + policy.getName());
			StorageVolume volume = null;
			StorageVolumeParams params = null;
			String partnerType = null;
			if (isOffloadTypeCloudOrArchive(snapshot)) {
				params = new StorageVolumeParams();
				partnerType = getOffloadTypeFromStorageCatalogSnapshot(snapshot);
				params.setPartnerType(partnerType);
				params.setCloudPartnerId((snapshot.getOffloadPartnerId()));

			} else {
				// A local snapshot with no storage type is treated as "vsnap" when its replication
				// is removed.
				partnerType = (snapshot.getStorageType() != null) ? snapshot.getStorageType() : "vsnap";
			}

			try {
				volume = storageCache.getVolume(server, catalogVolume.getStorageVolumeId(), params);
				if (volume == null) {
					logger.info("Null volume returned from Vsnap for " + catalogVolume.getName());
					return null;
				}
				if (resourceLocker.storageVolume(volume.getKey()).isLocked()){
					logger.info("Volume is locked, skipping: " + volume.getKey());
					return null;
				}
				// On logical delete, remove the replication relationships of the volume first
				if (policy.isLogicalDelete()) {
					// Replication removal is best effort; the cleanup goes on even if it fails.
					try {
						if (server.supportsReplication()) {
							logger.info("removing replication on volunme " + volume.getName() + "for "
									+ policy.getName());
							volume.destroyAllReplicationOnVolume(partnerType);	
						}		
					} catch (StorageVolumeNotFoundException e1) {
						if (volume != null) {
							// The volume is already gone, so its cache entry is dropped; the
							// snapshot listing below then takes the not-found path.
							storageCache.removeVolume(server, volume.getId(), params);
						}
					} catch (StorageConnectionException | StorageVolumeGetException e) {
						// continue even if the replication could not be removed
					}

				}

				StorageSnapshot[] snapshots = volume.getSnapshots();

				if (snapshots != null) {
					try {
						// The listing is only logged, so a failure while formatting it must not
						// stop the cleanup.
						StringBuffer buffer = new StringBuffer();
						Arrays.stream(snapshots).filter(s -> s != null && s.getKey() != null)
								.forEach(s -> buffer.append(s.getKey() + " ,"));
						logger.info(" Snapshots on volume " + volume.getName() + " vol key " + volume.getKey() + " :::: "
								+ buffer.toString());
					} catch (Exception e) {
						logger.info("snap info : " + e);
					}
				}

				/**
				 * Snapshots and volumes that belong to a snapshot SLA are left alone.
				 */
				if (isSnapshotFromSnapshotSLA(snapshot) || isVolumeFromSnapshotSLA(catalogVolume)) {
					return null;
				}

				if (snapshots != null && snapshots.length > 0) {
					// The snapshot array is not read again after the log snapshots are destroyed.
					// A volume that had snapshots here is therefore never deleted in the same
					// call; a later run deletes it once it is empty.
					if (doesAllSessionQualifyExipration && policy.isLogicalDelete()) {
						logger.info(
								"Deleting log Snapshots as all sessions are marked expired for job " + policy.getName());
						List<StorageSnapshot> failedSnapshots = CommonProtectionUtils
								.destroyLogLatestSnasphots(Arrays.asList(snapshots));
						logger.info("Number of failed log snapshot delete " + failedSnapshots.size());
					}
				}

				// Delete the volume only when no snapshots are left on it.
				if (!(snapshots != null && snapshots.length > 0)) {
					// There are no remaining snapshots for the volume. So delete the volume.

					try {
						LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
								LogMessages.DELETING_VOLUME_REMAINING_SNAPSHOTS_FOUND_VOLUME_POLICY.toString(),
								new Object[] { catalogVolume.getName(), volume.getId(), policy.getName() });
						// Log backups of the cleaned-up jobs are disabled before their log volume
						// is destroyed.
						if (isLogVolume(catalogVolume)) {
							disableApplicationLogBackups(jobIdsForCleanup);
						}
						// Destroy first, then record the summary, evict the cache and mark the
						// catalog entry. A failure at any step is recorded as failed in the
						// summary and rethrown.
						volume.destroy(true, true);
						updateMaintenanceSummary(catalogVolume.getSessionId(), null, null, volume.getKey(),
								volume.getName(), false);

						storageCache.removeVolume(server, volume.getId(), params);
						updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), catalogVolume.getPrimaryKey());

					} catch (Exception e) {
						updateMaintenanceSummary(catalogVolume.getSessionId(), null, null, volume.getKey(),
								volume.getName(), true);
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.STORAGE_VOLUME_COULD.toString(),
								new Object[] { volume.getName(), volume.getId(), e.getMessage() });
						throw e;
					}
				} else {
					int snapshotsRemaining = snapshots.length;

					logger.info("Volume " + catalogVolume.getName() + " remaining snapshots " + snapshotsRemaining
							+ " logicallyDeleted " + catalogVolume.isLogicalDelete());
				}
			} catch (StorageVolumeNotFoundException e) {
				// The volume no longer exists on storage, so the catalog volume is marked deleted
				// and the snapshot is condensed from the catalog.
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
						LogMessages.VOLUME_NOT_FOUND_STORAGE_REMOVING_CATALOG.toString(),
						new Object[] { catalogVolume.getName() });

				if (volume != null) {
					storageCache.removeVolume(server, volume.getId(), params);
				}
				updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), catalogVolume.getPrimaryKey());
				catCondense.condenseStorageSnapshot(snapshot, recoveryCatalogProviderContext, appCatalogProviderContext, false, taskContext, catalogFactory, messageSource);
				return null;
			} catch (StorageConnectionException | StorageVolumeGetException | StorageSnapshotGetException e) {
				// Unlike the snapshot lookup, connection and lookup failures here are only logged,
				// and the call returns normally.
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
						LogMessages.VOLUME_DELETED_FAILED_GET_VOLUME.toString(),
						new Object[] { catalogVolume.getName(), e });
			}
		}
		logger.info("Check and delete vol for snapshot end ");
		return storageSnapshot;
	}

	/**
	 * Deletes the volume once no snapshots remain on it. With forcedDelete, the
	 * snapshots created by the product are destroyed first.
	 */
	private void checkAndDeleteVolumeWithForcedOption(StorageServer server, StorageCatalogVolume catalogVolume,
			boolean forcedDelete, boolean doesAllSessionQualifyExipration, Set<String> orphanSnapshots)
			throws StorageException {
		if (catalogVolume == null || server == null) {
			return;
		}
		if (isVolumeFromSnapshotSLA(catalogVolume)) {
			return;
		}

		logger.info("Checking if volume can be deleted");
		logger.info("Checking volume " + catalogVolume.getName());
		StorageVolume volume = null;
		StorageVolumeParams params = null;
		String volumStorageType = null;
		logger.info("catalog volume storage type " + catalogVolume.getStorageType());
		// The offload type is dereferenced below, so it must not be null.
		volumStorageType = getOffloadTypeFromStorageCatalogVolume(catalogVolume);

		if (volumStorageType.equalsIgnoreCase("cloud")
				|| volumStorageType.equalsIgnoreCase("archive")) {
			params = new StorageVolumeParams();
			params.setPartnerType(volumStorageType);
			params.setCloudPartnerId((catalogVolume.getOffloadPartnerId()));
		}

		try {
			volume = storageCache.getVolume(server, catalogVolume.getStorageVolumeId(), params);
			if (volume == null) {
				return;
			}
			// A volume with replication relationships is only deleted on logical delete
			if (!policy.isLogicalDelete()) {
				if (server.hasReplicationRelationshipOnVolume(catalogVolume.getStorageVolumeId(),
						"cloud")) {
					throw new XSBException("Volume " + volume.getName()
							+ " cannot be deleted as has cloud replication relationship on it");
				}
				if (server.hasReplicationRelationshipOnVolume(catalogVolume.getStorageVolumeId(),
						"archive")) {
					throw new XSBException("Volume " + volume.getName()
							+ " cannot be deleted as has cloud archive replication relationship on it");
				}
				if (server.hasReplicationRelationshipOnVolume(catalogVolume.getStorageVolumeId(),
						catalogVolume.getStorageType())) {
					throw new XSBException(
							"Volume " + volume.getName() + " cannot be deleted as has replication relationship on it");
				}
			}
			else {
				// With logical delete, all replication relationships are removed first; failures
				// are ignored.
				try {
					volume.destroyAllReplicationOnVolume(null);
				} catch (Exception e) {
				}
			}

			// Only snapshots whose names pass checkSnapIsCreatedBySpp are destroyed. Any other
			// snapshot stays and later blocks the volume deletion.
			if (forcedDelete) {
				// Forced delete: destroy the snapshots created by the product first.
				StorageSnapshot[] snapshots = volume.getSnapshots();
				if (snapshots != null && snapshots.length > 0) {
					for (StorageSnapshot snap : snapshots) {
						if (snap != null && checkSnapIsCreatedBySpp(snap.getName())) {
							logger.info("Policy snapshot delete " + snap.getName() + " policy " + policy.getName());
							try {
								// Each snapshot failure is handled on its own, so one failed
								// snapshot does not stop the loop.
								snap.destroy();
								updateMaintenanceSummary(catalogVolume.getSessionId(), snap.getKey(), snap.getName(),
										null, null, false);
								removeObjectWithPk(new StorageCatalogSnapshot(), snap.getKey());
							} catch (StorageSnapshotDeleteClonePresentException e) {
								updateMaintenanceSummary(catalogVolume.getSessionId(), snap.getKey(), snap.getName(),
										null, null, true);
								logger.info("Unable to delete snapshot " + snap.getName()
										+ " as clones are present on it" + e.getMessage());
								// Remember the snapshot so the clone error can be reported
								String serverSnapshotName=server.getName()+" : "+snap.getName();
								 // The key maps to a "server : snapshot" display name so the
								 // clone-present error can be reported later.
								 snapshotToCloneErrorMsgMap.put(snap.getKey(), serverSnapshotName);
							}
							catch (StorageSnapshotPendingException e) {
								LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
										LogMessages.SNAPSHOT_LOGICALLY_DELETED_POLICY.toString(),
										new Object[] { snap.getName(), policy.getName() });
								// A pending snapshot is not destroyed now; its catalog entry is
								// only marked logically deleted.
								updateCatalogSetLogicallyDeleted(snap.getKey());
							}
							catch (StorageSnapshotLockedException e) {
								// A locked snapshot raises an alert against the task's session and
								// is skipped.
								String messageName = "ALERT_REPLICATION_STORAGE_SNAPSHOT_LOCKED_EXCEPTION";
								Object[] paramList = new Object[] { e.getMessage(), policy.getName() };
								logger.info(LogUtil.getLogMessage(null, messageName, paramList));
								AlertDTO alert = getAlertDTO(taskContext.getSessionId(), messageName, paramList);
								notificationDAO.addAlert(alert);
							}
							catch (Exception e) {
								logger.info("failed to destory snapshot " + snap.getName() + " for policy "
										+ policy.getName() + e);
							}
						}
					}
					// Log-latest snapshots are destroyed over the array read before the loop,
					// which can still hold snapshots the loop has already destroyed.
					CommonProtectionUtils.destroyLogLatestSnasphots(Arrays.asList(snapshots));
				}

			}
			// The snapshots are read again so that the deletions above are counted.
			StorageSnapshot[] snapshotsList = volume.getSnapshots();
			if (snapshotsList != null) {
				// The volume is deleted only when no snapshots remain on it.
				int snapshotsRemaining = snapshotsList.length;
				if (snapshotsRemaining > 0) {
					logger.info("Volume " + catalogVolume.getName() + " remaining snapshots " + snapshotsRemaining);
					// Snapshots that are still present make this an error for the caller, not a
					// silent skip.
					throw new XSBException(
							"Volume cannot be deleted, snapshots are present on volume for policy " + policy.getName());
				} else {
					logger.info("Removing volume ,No Snap on volume " + volume.getName() + "policy name "
							+ policy.getName());
					// remove volume
					if (isLogVolume(catalogVolume)) {
						disableApplicationLogBackups(jobIdsForCleanup);
					}
					volume.destroy(true, true);
					updateMaintenanceSummary(catalogVolume.getSessionId(), null, null, volume.getKey(),
							volume.getName(), false);
					storageCache.removeVolume(server, volume.getId(), params);
					updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), catalogVolume.getPrimaryKey());

				}
			} else {
				logger.info("Remove volume (no snap on vol) " + volume.getName() + "policy name " + policy.getName());
				// A null snapshot list is treated like an empty one, so the volume is destroyed.
				volume.destroy(true, true);
				updateMaintenanceSummary(catalogVolume.getSessionId(), null, null, volume.getKey(), volume.getName(),
						false);
				storageCache.removeVolume(server, volume.getId(), params);
				updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), catalogVolume.getPrimaryKey());
			}

		} catch (StorageVolumeNotFoundException e) {
			// A volume that is gone on storage is removed from the cache and the catalog without
			// raising an error.
			if (volume != null) {
				storageCache.removeVolume(server, volume.getId(), params);
			}
			logger.info("Volume named " + catalogVolume.getName() + " not found on server , removing from catalog.");
			updateObjectMarkLogicallyDelete(new StorageCatalogVolume(), catalogVolume.getPrimaryKey());
		} catch (StorageConnectionException | StorageVolumeGetException | StorageSnapshotGetException e) {
			// Connection and lookup failures go to the caller, so the catalog is not changed when
			// the volume's state is unknown.
			throw e;
		}
	}
}
