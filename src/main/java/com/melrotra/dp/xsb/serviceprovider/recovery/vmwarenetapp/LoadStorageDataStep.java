/*
 * Loads the storage-side data a VMware recovery job needs and attaches it to the job's snapshots
 * and targets: storages, storage servers, production and target volumes, snapshot copies, network
 * interfaces, volume clones and, through the public static entry point, storage hosts. run fixes
 * the order. getStorage resolves production storage and usable targets for every snapshot.
 * getSnapshotCopies picks a copy for unmounted snapshots. getNetworkInterfaces records each
 * server's interfaces and checks the protocol each snapshot needs. getVolumeClones loads clones of
 * mounted snapshots. Everything found is registered in the per-job StorageContext so later steps
 * can look it up by key. Most lookup failures are posted through the step message manager and
 * recorded as dependency failures on the job context, so the affected snapshots are skipped rather
 * than ending the step.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageHost;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer.GetHostResult;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer.InOutParam;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageHostGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.provider.service.StorageProviderService;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint.Snapshot;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint.Snapshot.Target;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.StorageMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes the Spring container create a new instance for each lookup, which matters
 * because run keeps per-job state in instance fields.
 */
@Component("RECOVERY_VMWARE_loadNetAppDataStep")
@Scope("prototype")
public class LoadStorageDataStep extends VMwareNetAppJobStep {

	private static final Logger logger = LoggerFactory
			.getLogger(LoadStorageDataStep.class);

	/**
	 * Lists the storages registered for the job's user and a given storage type; it is the only
	 * source of Storage objects in this step.
	 */
	@Autowired
	private StorageProviderService storageFactory;

	/**
	 * Job context assigned at the start of run; every private helper reads it, so none of them may
	 * be called before run has set it.
	 */
	private VMwareNetAppJobContext vnajc;

	/**
	 * Per-job registry that collects storages, servers, volumes, snapshots, interfaces and hosts,
	 * and resolves them again by key for targets, snapshots and later steps.
	 */
	private StorageContext sc;

	/**
	 * Built fresh in each run call from the job's status style, this step's ID and the status
	 * updater; used for progress, error and warning messages.
	 */
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	@Override
	public LogMessages getStepID() {
		// The same ID is handed to the message manager in run, so step progress and the final
		// count are reported under it.
		return LogMessages.INFO_STEP_LOADNETAPPDATA;
	}

	/**
	 * Gets the production storage for a snapshot.
	 * 
	 * @param typeStorageMap
	 *            a map for storage of given type
	 */
	private boolean getProdStorage(
			Map<String, Map<String, Storage>> typeStorageMap,
			Map<String, Map<String, StorageServer>> storageServerMap,
			Snapshot snapshot) {
		// Any StorageConnectionException or StorageGetException raised below is posted by the
		// catch blocks and turned into a false result, so a single bad snapshot never aborts the
		// loop in getStorage().
		try {
			String type = snapshot.getStorageType();
			String storageId = snapshot.getStorageId();
			// URL-form IDs are not trusted to match the bulk-loaded map by exact key; they are
			// resolved by the case-insensitive search further down.
			boolean isUrlStorageId = Util.isUrl(storageId);

			// The outer map is shared across all snapshots of one getStorage() pass, so the
			// storage list for a type is fetched at most once when IDs are plain. For a URL ID the
			// per-type map is created but left empty, and an empty collection is registered in the
			// context.
			Map<String, Storage> idStorageMap = typeStorageMap.get(type);
			if (idStorageMap == null) {
				idStorageMap = new HashMap<String, Storage>();
				if (!isUrlStorageId) {
					List<Storage> storages = storageFactory
							.findAllStoragesByUserAndType(vnajc.getUserId(),
									type);
					for (Storage storage : storages) {
						idStorageMap.put(storage.getId(), storage);
					}
				}
				typeStorageMap.put(type, idStorageMap);
				sc.addStorages(idStorageMap.values());
			}
			// For a plain ID the map already holds every storage of this user and type, so a miss
			// means the storage does not exist and is reported as a StorageGetException.
			Storage storage = idStorageMap.get(storageId);
			if (storage == null) {
				if (!isUrlStorageId) {
					throw new StorageGetException(null, null,
							"Could not find storage ID (" + storageId
									+ ") type (" + type + ").", null);
				}

				// URL IDs trigger a fresh query that is compared ignoring case; if several
				// storages match, the last one in the list wins.
				List<Storage> storages = storageFactory
						.findAllStoragesByUserAndType(vnajc.getUserId(), type);
				for (Storage s : storages) {
					if (s.getId() != null
							&& s.getId().equalsIgnoreCase(storageId)) {
						storage = s;
						idStorageMap.put(s.getId(), storage);
					}
				}
				if (storage == null) {
					throw new StorageGetException(null, null,
							"Could not find storage ID (" + storageId
									+ ") type (" + type + ").", null);
				}
				sc.addStorage(storage);
				// Caching under the snapshot's own spelling of the ID means the next snapshot
				// using the same string finds it directly and skips the query.
				idStorageMap.put(storageId, storage); // Use the url in map
			}

			// Servers are cached per storage key and then per server ID, so each server object is
			// fetched from its storage and registered in the context only once per pass.
			String storageKey = storage.getKey();
			Map<String, StorageServer> idServerMap = storageServerMap
					.get(storageKey);

			if (idServerMap == null) {
				idServerMap = new HashMap<String, StorageServer>();
				storageServerMap.put(storageKey, idServerMap);
			}
			String serverId = snapshot.getStorageServerId();

			StorageServer server = idServerMap.get(serverId);
			if (server == null) {
				server = storage.getStorageServer(serverId);
				idServerMap.put(serverId, server);
				sc.addStorageServer(server);
			}
			Snapshot.Type snapshotType = snapshot.getType();
			// NFS snapshots need the server's NFS service to be running; VMFS snapshots need no
			// extra check here. A stopped service is reported through the StorageGetException path
			// below and yields false.
			if (snapshotType == Snapshot.Type.VMFS) {
			} else if (snapshotType == Snapshot.Type.NFS) {
				if (!server.isNfsServiceEnabled()) {
					throw new StorageGetException(null, null,
							"NFS service is not started for server "
									+ server.getName(), null);
				}
			}
			// Storage and server are attached to the snapshot only after every check has passed,
			// so a false result leaves the snapshot without them.
			snapshot.setStorage(storage);
			snapshot.setStorageServer(server);
			return true;
		} catch (StorageConnectionException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION,
					e.getStorageName());
		} catch (StorageGetException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_GETNETAPP,
					e.getStorageName());
		}
		// Reached only through one of the catch blocks; getStorage() uses false to skip loading
		// the production volume.
		return false;
	}

	private boolean getStorage(
			Map<String, Map<String, Storage>> typeStorageMap,
			Map<String, Map<String, StorageServer>> storageServerMap,
			Snapshot.Target target, Snapshot.Type snapshotType2) {
		// Resolves the storage and server for one candidate or mounted target, using the same
		// caching and lookup rules as getProdStorage. The NFS check uses the owning snapshot's
		// type, which is passed in as snapshotType2.
		try {
			String type = target.getStorageType();
			String storageId = target.getStorageId();
			// As in getProdStorage, a URL ID bypasses the bulk map and is matched ignoring case
			// against a fresh listing.
			boolean isUrlStorageId = Util.isUrl(storageId);

			Map<String, Storage> idStorageMap = typeStorageMap.get(type);
			if (idStorageMap == null) {
				idStorageMap = new HashMap<String, Storage>();
				if (!isUrlStorageId) {
					List<Storage> storages = storageFactory
							.findAllStoragesByUserAndType(vnajc.getUserId(),
									type);
					for (Storage storage : storages) {
						idStorageMap.put(storage.getId(), storage);
					}
				}
				typeStorageMap.put(type, idStorageMap);
				sc.addStorages(idStorageMap.values());
			}
			// A miss in a fully loaded map for a plain ID is final and is reported as a missing
			// storage.
			Storage storage = idStorageMap.get(storageId);
			if (storage == null) {
				if (!isUrlStorageId) {
					throw new StorageGetException(null, null,
							"Could not find storage ID (" + storageId
									+ ") type (" + type + ").", null);
				}

				// For example, a target whose URL ID differs only in letter case from a listed
				// storage's ID still resolves to that storage.
				List<Storage> storages = storageFactory
						.findAllStoragesByUserAndType(vnajc.getUserId(), type);
				for (Storage s : storages) {
					if (s.getId() != null
							&& s.getId().equalsIgnoreCase(storageId)) {
						storage = s;
						idStorageMap.put(s.getId(), storage);
					}
				}
				if (storage == null) {
					throw new StorageGetException(null, null,
							"Could not find storage ID (" + storageId
									+ ") type (" + type + ").", null);
				}
				sc.addStorage(storage);
				// Cached under the target's spelling so that repeated targets on the same storage
				// skip the query.
				idStorageMap.put(storageId, storage); // Use the url in map
			}

			// Server lookups share the same per-storage-key cache as the production side, so a
			// server used both for production and as a target is fetched once.
			String storageKey = storage.getKey();
			Map<String, StorageServer> idServerMap = storageServerMap
					.get(storageKey);

			if (idServerMap == null) {
				idServerMap = new HashMap<String, StorageServer>();
				storageServerMap.put(storageKey, idServerMap);
			}
			String serverId = target.getStorageServerId();

			StorageServer server = idServerMap.get(serverId);
			if (server == null) {
				server = storage.getStorageServer(serverId);
				idServerMap.put(serverId, server);
				sc.addStorageServer(server);
			}
			// Only NFS targets are rejected when the server's NFS service is not running.
			if (snapshotType2 == Snapshot.Type.VMFS) {
			} else if (snapshotType2 == Snapshot.Type.NFS) {
				if (!server.isNfsServiceEnabled()) {
					throw new StorageGetException(null, null,
							"NFS service is not started for server "
									+ server.getName(), null);
				}
			}
			// The target is populated only on success; getStorage() relies on this to keep only
			// targets that resolved.
			target.setStorage(storage);
			target.setStorageServer(server);
			return true;
		} catch (StorageConnectionException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION,
					e.getStorageName());
		} catch (StorageGetException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_GETNETAPP,
					e.getStorageName());
		}
		// False here either marks a mounted snapshot as failed or drops the target from the
		// snapshot's candidates.
		return false;
	}

	/**
	 * Get storage information only.
	 */
	private void getStorage() {
		// Announces that storage server loading has started, before any storage is queried.
		this.recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc
				.getMessageSource().getMessage(XSBEnv.getLogLocale(),
						LogMessages.INFO_LOADING_NA_SERVERS));

		// These caches live for this pass only and are shared by every snapshot, so each storage
		// type's listing and each storage server are fetched once.
		Map<String, Map<String, Storage>> typeStorageMap = new HashMap<String, Map<String, Storage>>();
		Map<String, Map<String, StorageServer>> storageServerMap = new HashMap<String, Map<String, StorageServer>>();

		// Each snapshot either keeps its existing mounted target or has its candidate targets
		// filtered, and its production side is loaded in every case.
		for (Snapshot snapshot : vnajc.getSnapshots()) {
			Target target = snapshot.getTarget();
			// A mounted, not-removed snapshot is bound to its current target, so only that target
			// is resolved and no alternatives are tried.
			if (target != null && snapshot.getMounted() != null
					&& !snapshot.getMounted().isRemoved()) {
				// Already mounted and not being removed
				if (!getStorage(typeStorageMap, storageServerMap, target,
						snapshot.getType())) {
					// This snapshot and therefore its RPs cannot be recovered.
					LogUtil.jobLogError(
							logger,
							vnajc.getMessageSource().getMessage(
									XSBEnv.getLogLocale(),
									LogMessages.ERROR_NO_AVAILABLE_SNAPSHOT,
									new Object[] { snapshot.getName(),
											snapshot.getVolumeName() }));
					// Marks the snapshot failed so later steps, including getSnapshotCopies, skip
					// it.
					vnajc.setDependencyFailed(snapshot,
							new VMwareNetAppJobException());
				}
			} else {
				// See if one of the choices can be recovered
				List<Target> possibleTargets = new ArrayList<Target>();
				// Every candidate is resolved, not just the first, because getSnapshotCopy later
				// tries them in order and needs each one populated.
				for (Target possibleTarget : snapshot.getPossibleTargets()) {
					if (getStorage(typeStorageMap, storageServerMap,
							possibleTarget, snapshot.getType())) {
						possibleTargets.add(possibleTarget);
					}
				}
				// Replaces the candidate list with only the targets that resolved, so later steps
				// never see an unresolved target.
				snapshot.setPossibleTargets(possibleTargets);
				// With no usable candidate left, the snapshot cannot be recovered and is marked
				// failed.
				if (possibleTargets.isEmpty()) {
					// None of the possible targets for this snapshot can be
					// recovered, therefore this snapshot and its RPs cannot be
					// recovered
					LogUtil.jobLogError(
							logger,
							vnajc.getMessageSource().getMessage(
									XSBEnv.getLogLocale(),
									LogMessages.ERROR_NO_AVAILABLE_SNAPSHOT,
									new Object[] { snapshot.getName(),
											snapshot.getVolumeName() }));
					vnajc.setDependencyFailed(snapshot,
							new VMwareNetAppJobException());
				}
			}
			// Production storage is loaded for every snapshot, including ones just marked
			// failed. The production volume is loaded only when getProdStorage succeeds, because
			// getSnapshotProdVolume reads the server it sets on the snapshot.
			if (getProdStorage(typeStorageMap, storageServerMap, snapshot)) {
				getSnapshotProdVolume(snapshot);
			}
		}
	}

	/**
	 * Gets network interfaces.
	 */
	private void getNetworkInterfaces() {
		// Announces that network interface loading has started.
		this.recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc
				.getMessageSource().getMessage(XSBEnv.getLogLocale(),
						LogMessages.INFO_LOADING_NA_NETWORKS));

		// Snapshots are grouped by storage server key, so each server's interfaces are fetched
		// once and then checked against each snapshot on that server.
		Map<String, List<Snapshot>> serversSnapshots = vnajc
				.getStorageServerSnapshots();
		for (Entry<String, List<Snapshot>> serverSnapshots : serversSnapshots
				.entrySet()) {
			// The server must already be in the context from getStorage(); a null result makes
			// getNetInterfaces post an error and throw, which ends the step.
			StorageServer server = sc.getStorageServer(serverSnapshots.getKey());
			StorageNetInterface[] nis = getNetInterfaces(server);
			// No interfaces only produces a warning here; the protocol checks below then mark
			// every snapshot on this server as failed.
			if (nis.length == 0) {
				String logMsg = "";
				if (null != server) {
					logMsg = String
							.format("No network interfaces (FC,iSCSI,etc...) found for storage server (%s).",
									(null != server.getName()) ? server
											.getName() : "");
				} else {
					logMsg = String
							.format("No network interfaces (FC,iSCSI,etc...) found for storage server with key (%s).",
									(null != serverSnapshots.getKey()) ? serverSnapshots
											.getKey() : "");
				}
				LogUtil.jobLogWarn(logger, logMsg);
			}

			for (Snapshot snapshot : serverSnapshots.getValue()) {
				Target target = snapshot.getTarget();
				// One interface can support several protocols and is then registered in each
				// matching list under the server key.
				for (StorageNetInterface ni : nis) {
					if (ni.isNfs()) {
						sc.addStorageNfsNetInterface(server.getKey(), ni);
					}
					if (ni.isIscsi()) {
						sc.addStorageIscsiNetInterface(server.getKey(), ni);
					}
					if (ni.isFc()) {
						sc.addStorageFcNetInterface(server.getKey(), ni);
					}
					if (ni.isCifs()) {
						sc.addStorageCifsNetInterface(server.getKey(), ni);
					}
				}

				// Make sure the required network type is available
				if (snapshot.isNfs()
						&& target.getStorageNfsNetInterfaces(sc).isEmpty()) {
					Storage storage = target.getStorage(sc);
					StorageVolume volume = target.getStorageVolume(sc);
					LogUtil.jobLogError(
							logger,
							vnajc.getMessageSource().getMessage(
									XSBEnv.getLogLocale(),
									LogMessages.ERROR_NO_NFS_INTERFACE,
									new Object[] { storage.getName(),
											server.getName(), volume.getName(),
											target.getName() }));
					// A failed dependency here does not stop the loop, so the remaining snapshots
					// on the same server are still checked.
					vnajc.setDependencyFailed(snapshot,
							new VMwareNetAppJobException());
				}

				// A VMFS snapshot is usable over either iSCSI or FC, so it fails only when the
				// target's server has neither.
				if (snapshot.isVmfs()
						&& (target.getStorageIscsiNetInterface(sc) == null && target
								.getStorageFcNetInterface(sc) == null)) {
					Storage storage = target.getStorage(sc);
					StorageVolume volume = target.getStorageVolume(sc);
					LogUtil.jobLogError(
							logger,
							vnajc.getMessageSource().getMessage(
									XSBEnv.getLogLocale(),
									LogMessages.ERROR_NO_ISCSI_INTERFACE,
									new Object[] { storage.getName(),
											server.getName(), volume.getName(),
											target.getName() }));
					vnajc.setDependencyFailed(snapshot,
							new VMwareNetAppJobException());
				}
			}
		}
	}

	/**
	 * Gets network interfaces. Make sure to filter by type, see
	 * StorageNetInterface.isXXX
	 */
	private StorageNetInterface[] getNetInterfaces(StorageServer server) {
		// Name used in messages, with "Unknown" when no server was resolved.
		String netappName = (server != null) ? server.getName() : "Unknown";
		try {
			// Unlike the boolean loaders, which report and return false, a missing server here is
			// posted and thrown as VMwareNetAppJobException, aborting the step.
			if (server == null) {
				String expMsg = "Could not retrieve storage server network interfaces. Verify that the job has the correct storage server cluster/server name.";
				this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true,
						null, LogMessages.ERROR_LOADNETAPPDATA, netappName,
						expMsg);
				throw new VMwareNetAppJobException(new RuntimeException(expMsg));
			} else {
				// The caller filters the returned array by protocol using the isNfs, isIscsi, isFc
				// and isCifs flags.
				return server.getNetInterfaces();
			}
		} catch (StorageConnectionException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, netappName, e.getClass()
							.getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION,
					e.getStorageName());
			throw new VMwareNetAppJobException(e);
		} catch (StorageNetInterfaceGetException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, netappName, e.getClass()
							.getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_GETNETINTERFACES,
					e.getStorageName());
			throw new VMwareNetAppJobException(e);
		}
	}

	/**
	 * Gets all volume snapshot copies.
	 */
	private int getSnapshotCopies() {
		// Returns the number of target volumes logged for recovery points whose snapshots loaded;
		// run adds this number to the step's volume count.
		int volumes = 0;
		List<Snapshot> snapshots = vnajc.getUnmountedSnapshots();
		logger.info("Unmounted snapshots: " + snapshots.size());
		// Copies are skipped when the job is ending, unless it is a revert; in that case the count
		// stays 0.
		if (!vnajc.isEnding() || vnajc.isRevert()) {
			if (!snapshots.isEmpty()) {

				this.recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc
						.getMessageSource().getMessage(
								XSBEnv.getLogLocale(),
								LogMessages.INFO_LOADING_NA_SNAP_COPY));
				// URIs of the snapshots whose copy loaded, used below to decide which recovery
				// points and snapshots to report.
				Set<String> loadedSnapshots = new HashSet<String>();
				for (Snapshot snapshot : vnajc.getUnmountedSnapshots()) {
					logger.info("Unmounted snapshot: "
							+ snapshot.getVolumeName() + " id: "
							+ snapshot.getVolumeId());
					// Snapshots that already failed in getStorage() are not retried.
					if (vnajc.isDependencyFailed(snapshot)) {
						continue;
					} else {
						logger.info("dependency OK");
					}
					if (getSnapshotCopy(snapshot)) {
						logger.info("snapshot loaded OK");
						loadedSnapshots.add(snapshot.getUri());
					}
				}

				// A recovery point is reported if at least one of its snapshots loaded; snapshots
				// that failed are left out of its listing and its count.
				for (RecoveryPoint rp : vnajc.getRecoveryPoints()) {
					boolean isLoaded = false;
					for (Snapshot snapshot : rp.getSnapshots()) {
						if (loadedSnapshots.contains(snapshot.getUri())) {
							isLoaded = true;
							break;
						}
					}

					if (isLoaded) {
						// When present, the protection time is shown as a formatted epoch value;
						// otherwise only the recovery point's UUID is logged.
						if (rp.getProtectionTime() != null) {
							LogUtil.jobLog(
									logger,
									vnajc.getMessageSource()
											.getMessage(
													XSBEnv.getLogLocale(),
													LogMessages.INFO_RECOVERY_POINT_SNAPSHOTS_TIME,
													new Object[] {
															rp.getUuid(),
															Util.getEpochTimeToString(rp
																	.getProtectionTime()
																	.longValue()) }));
						} else {
							LogUtil.jobLog(
									logger,
									vnajc.getMessageSource()
											.getMessage(
													XSBEnv.getLogLocale(),
													LogMessages.INFO_RECOVERY_POINT_SNAPSHOTS,
													new Object[] { rp.getUuid() }));
						}

						// For example, a recovery point with three snapshots of which two loaded
						// adds 2 to the count; a snapshot shared by two loaded recovery points is
						// counted once for each.
						for (Snapshot snapshot : rp.getSnapshots()) {
							if (!loadedSnapshots.contains(snapshot.getUri())) {
								continue;
							}
							Target target = snapshot.getTarget();

							// A loaded snapshot without a target is logged with every identifying
							// field, each replaced by "null" when missing.
							if (null == target) {
								String msg = String
										.format("Load RP snapshot copies error. Snapshot target is null for snapshot (%s) of volume (%s) with volId (%s) on %s storage (%s) for recoverypoint (%s).",
												(null != snapshot.getName()) ? snapshot
														.getName() : "null",
												(null != snapshot
														.getVolumeName()) ? snapshot
														.getVolumeName() : "null",
												(null != snapshot
														.getVolumeId()) ? snapshot
														.getVolumeId() : "null",
												(null != snapshot
														.getStorageType()) ? snapshot
														.getStorageType()
														: "null",
												(null != snapshot
														.getStorageId()) ? snapshot
														.getStorageId()
														: "null",
												(null != rp.getUri()) ? rp
														.getUri() : "null");
								LogUtil.jobLogError(logger, msg);
								boolean bSkipError = false;

								if (bSkipError) {
									continue;
								}
							}

							// The storage is resolved through the context, using the target
							// populated by getStorage() and getSnapshotCopy.
							Storage storage = target.getStorage(sc);

							String msg = "--Name ("
									+ target.getName()
									+ ") "
									+ "Volume ("
									+ target.getVolumeName()
									+ ") "
									+ "Storage ID ("
									+ target.getStorageId()
									+ ") "
									+ "Name ("
									+ storage.getName()
									+ ") "
									+ "Storage server ID ("
									+ target.getStorageServerId()
									+ ") "
									+ "Type ("
									+ target.getCopyTypeStr(vnajc
											.getMessageSource()) + ")";
							LogUtil.jobLog(logger, msg);
							// Counts one target volume per loaded snapshot listed under this
							// recovery point.
							volumes++;
						}
					}
				}
			}
		}
		return volumes;
	}

	/**
	 * Gets a snapshot copy. See if one of the choices can be recovered
	 */
	private boolean getSnapshotCopy(Snapshot snapshot) {
		// Logs the identifying fields of the snapshot, each replaced by "null" when missing,
		// before trying any target.
		String logMsg = "";
		logMsg = String
				.format("Load storage copy for snapshot (%s) of volume (%s) with volId (%s) on %s storage (%s).",
						(null != snapshot.getName()) ? snapshot.getName()
								: "null",
						(null != snapshot.getVolumeName()) ? snapshot
								.getVolumeName() : "null",
						(null != snapshot.getVolumeId()) ? snapshot
								.getVolumeId() : "null",
						(null != snapshot.getStorageType()) ? snapshot
								.getStorageType() : "null",
						(null != snapshot.getStorageId()) ? snapshot
								.getStorageId() : "null");
		logger.info(logMsg);

		// Candidates are tried in list order, already reduced by getStorage() to resolvable
		// targets; the first target whose copy loads becomes the snapshot's target and ends the
		// search.
		for (Target target : snapshot.getPossibleTargets()) {
			if (getSnapshotCopy(target)) {
				// Use of an offloaded copy goes to the main job log, while a normal copy is logged
				// only to this class's logger.
				if (target.isOffload()) {
					StorageServer server = target.getStorageServer(sc);

					logMsg = String
							.format("Using offloaded snapshot (%s) copy for %s volume (%s) on storage (%s) from offload targe (%s).",
									(null != target.getSnapshotId()) ? target
											.getSnapshotId() : "",
									(null != target.getStorageType()) ? target
											.getStorageType() : "",
									(null != target.getVolumeName()) ? target
											.getVolumeName() : "",
									(null != server && null != server.getName()) ? server
											.getName() : "",
									(null != target && null != target
											.getOffloadTarget()) ? target
											.getOffloadTarget() : "");
					LogUtil.jobLog(logger, logMsg); // Include in main job log
				} else {

					String copyType = target.getCopyTypeStr(vnajc
							.getMessageSource());

					logMsg = String
							.format("Using snapshot (%s) copy (%s) for %s volume (%s).",
									(null != target.getSnapshotId()) ? target
											.getSnapshotId() : "",
									(null != copyType) ? copyType : "",
									(null != target.getStorageType()) ? target
											.getStorageType() : "",
									(null != target.getVolumeName()) ? target
											.getVolumeName() : "");
					logger.info(logMsg); // Exclude from main job log
				}
				// Binding the chosen target is what later steps read through snapshot.getTarget().
				snapshot.setTarget(target);
				return true;
			}
		}
		// No candidate produced a copy, so the snapshot is logged and marked failed; the false
		// result keeps its URI out of the loaded set in getSnapshotCopies.
		LogUtil.jobLogError(logger, vnajc.getMessageSource().getMessage(
				XSBEnv.getLogLocale(), LogMessages.ERROR_NO_AVAILABLE_SNAPSHOT,
				new Object[] { snapshot.getName(), snapshot.getVolumeName() }));
		vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException());
		return false;
	}

	/**
	 * Gets a snapshot copy
	 */
	private boolean getSnapshotCopy(Target target) {
		// These are initialized before the try so the catch blocks can name the volume, snapshot
		// and copy type even when a lookup failed partway through.
		String volumeName = "";
		String snapshotId = "";
		String copyType = "";
		String storageType = "";
		String logMsg = "";

		StorageSnapshot olss = null;
		try {
			volumeName = target.getVolumeName();
			snapshotId = target.getSnapshotId();
			storageType = target.getStorageType();
			copyType = target.getCopyTypeStr(vnajc.getMessageSource());

			// A permanent target without a snapshot ID has nothing to load and is rejected
			// quietly. A temporary target with no ID still loads its volume and leaves the
			// snapshot unset.
			if (!target.isTemporary()
					&& (snapshotId == null || snapshotId.isEmpty())) {
				return false;
			}
			// The server comes from the context, where getStorage() registered it for this target.
			StorageServer server = target.getStorageServer(sc);
			StorageVolume volume = server.getVolume(target.getVolumeId(),
					StorageVolumeParams.ofVolumeType(target.getStorageVolumeType()));
			// Replaces the target's stored volume name with the name reported by the storage, so
			// later messages use the real name.
			volumeName = volume.getName();
			StorageSnapshot snapshot = null;

			if (snapshotId != null && !snapshotId.isEmpty()) {
				// For offload targets the offloaded copy is fetched first and held in olss as a
				// fallback if the snapshot is not found on the volume itself.
				if (target.isOffload()) {
					logMsg = String
							.format("Loading snapshot (%s) copy (%s) for %s volume (%s) on storage (%s) from offload target (%s).",
									(null != snapshotId) ? snapshotId : "",
									(null != copyType) ? copyType : "",
									(null != storageType) ? storageType : "",
									(null != volumeName) ? volumeName : "",
									(null != server && null != server.getName()) ? server
											.getName() : "",
									(null != target && null != target
											.getOffloadTarget()) ? target
											.getOffloadTarget() : "");
					logger.info(logMsg);
					olss = volume.getOffloadedSnapshot(
							target.getOffloadTarget(), snapshotId);
				}

				try {
					// A name with a single colon, for example "vol:snap", is treated as a local
					// snapshot name and looked up by name; a name such as "a::b" falls through to
					// lookup by snapshot ID.
					if ((target.isOffload() || target.isPrimary())
							&& target.getName() != null
							&& target.getName().contains(":")
							&& !target.getName().contains("::")) {
						// Snapshot target has been set to a local snapshot by
						// doing a previous "download from cloud" operation
						if (!target.isOffload()) {
							logger.warn("Using local snapshot that was previously downloaded from cloud="
									+ target.getName());
						} else {
							logger.warn("Try offload for local snapshot that was previously downloaded from cloud="
									+ target.getName());
						}
						snapshot = volume.getSnapshot(target.getName()); // Use
																			// local
																			// snapshot
					} else {
						snapshot = volume.getSnapshot(snapshotId);
					}
				} catch (StorageSnapshotNotFoundException e) {
					// Proceed only if the offloaded snapshot is available
					if (olss == null) {
						if ((null != storageType)
								&& storageType.equalsIgnoreCase("pure")
								&& !target.isOffload()) {
							// This is the case when using Pure Storage and it
							// may need to use offloaded snapshot copy.
							logMsg = String
									.format("Could not find snapshot (%s) copy (%s) for %s volume (%s) on storage (%s). May need offload copy.",
											(null != snapshotId) ? snapshotId
													: "",
											(null != copyType) ? copyType : "",
											(null != storageType) ? storageType
													: "",
											(null != volumeName) ? volumeName
													: "",
											(null != server && null != server
													.getName()) ? server
													.getName() : "");
							logger.warn(logMsg);
							return false;
						} else {
							if (target.isOffload()) {
								logMsg = String
										.format("Could not find offload snapshot (%s) copy (%s) for %s volume (%s) on storage (%s). Throwing exception.",
												(null != snapshotId) ? snapshotId
														: "",
												(null != copyType) ? copyType
														: "",
												(null != storageType) ? storageType
														: "",
												(null != volumeName) ? volumeName
														: "",
												(null != server && null != server
														.getName()) ? server
														.getName() : "");
								logger.error(logMsg);
							} else {
								logMsg = String
										.format("Could find non-offload snapshot (%s) copy (%s) for %s volume (%s) on storage (%s). Throwing exception.",
												(null != snapshotId) ? snapshotId
														: "",
												(null != copyType) ? copyType
														: "",
												(null != storageType) ? storageType
														: "",
												(null != volumeName) ? volumeName
														: "",
												(null != server && null != server
														.getName()) ? server
														.getName() : "");
								logger.error(logMsg);
							}
							// The rethrown exception is caught by the outer
							// StorageSnapshotNotFoundException handler, which posts it and returns
							// false.
							throw e;
						}
					} else {
						// Offloaded snapshot is available, replace the primary
						// storage snapshot.
						logMsg = String
								.format("Found snapshot (%s) copy (%s) for %s volume (%s) on storage (%s) from offload target (%s).",
										(null != snapshotId) ? snapshotId : "",
										(null != copyType) ? copyType : "",
										(null != storageType) ? storageType
												: "",
										(null != volumeName) ? volumeName : "",
										(null != server && null != server
												.getName()) ? server.getName()
												: "",
										(null != target.getOffloadTarget()) ? target
												.getOffloadTarget() : "");
						logger.info(logMsg);
						snapshot = olss;
					}
				}
				// The snapshot is validated with checkStatus before anything is registered, so a
				// failure here leaves the context and target untouched.
				snapshot.checkStatus();
			}
			// The volume is registered and attached even when no snapshot was loaded, which is the
			// case for temporary targets without an ID.
			sc.addStorageVolume(volume);
			target.setStorageVolume(volume);
			target.setVolumeName(volume.getName());
			if (snapshot != null) {
				sc.addStorageSnapshot(snapshot);
				// The target's name becomes the snapshot name reported by the storage.
				target.setName(snapshot.getName()); // You have a real snapshot
													// name
				target.setStorageSnapshot(snapshot);
			}

			return true;
		} catch (StorageConnectionException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION,
					e.getStorageName());
		} catch (StorageVolumeGetException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_GETVOLUME,
					e.getStorageName());
		} catch (StorageVolumeNotFoundException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_GETVOLUME,
					volumeName);
		} catch (StorageSnapshotGetException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_GETSNAPSHOTID,
					snapshotId, volumeName, copyType);
		} catch (StorageSnapshotNotFoundException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_FINDSNAPSHOTID,
					snapshotId, volumeName, copyType);
		}
		// Reached only after a handled exception.
		return false;
	}

	/**
	 * Gets the production volume for a snapshot.
	 */
	private boolean getSnapshotProdVolume(Snapshot snapshot) {
		// Depends on getProdStorage having set the storage server on the snapshot; getStorage()
		// calls this only after that succeeded.
		String volumeName = "";
		try {
			volumeName = snapshot.getVolumeName();

			StorageServer server = snapshot.getStorageServer(sc);
			// The production volume is looked up by ID with the snapshot's volume type and
			// registered in the context for later lookups by key.
			StorageVolume volume = server.getVolume(snapshot.getVolumeId(),
					StorageVolumeParams.ofVolumeType(snapshot.getStorageVolumeType()));
			volumeName = volume.getName();
			sc.addStorageVolume(volume);
			snapshot.setStorageVolume(volume);
			// For a revert, a copy is also chosen here; if none loads, getSnapshotCopy marks the
			// snapshot failed.
			if (vnajc.isRevert()) {
				getSnapshotCopy(snapshot);
			}

			return true;
		} catch (StorageConnectionException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION,
					e.getStorageName());
		} catch (StorageVolumeGetException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_GETVOLUME,
					e.getStorageName());
		} catch (StorageVolumeNotFoundException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_GETVOLUME,
					volumeName);
		}
		return false;
	}

	/**
	 * Gets a temporary snapshot.
	 */
	private boolean getTemporarySnapshot(Snapshot snapshot) {
		// Failed snapshots are skipped before any storage access.
		if (vnajc.isDependencyFailed(snapshot)) {
			return false;
		}

		Target target = snapshot.getTarget();
		// Only temporary targets that already carry a snapshot key are handled; any other target
		// returns false.
		if (target != null && target.isTemporary()
				&& target.getStorageSnapshotKey() != null) {
			// If the snapshot is already in the context, no storage query is needed.
			StorageSnapshot storageSnapshot = target.getStorageSnapshot(sc);
			if (storageSnapshot != null) {
				return true;
			}

			// Otherwise the copy is loaded, which registers the volume and snapshot in the
			// context.
			return getSnapshotCopy(target);
		}
		return false;
	}

	/**
	 * Gets all volume clones.
	 */
	private int getVolumeClones() {
		// Announces that volume clone loading has started.
		this.recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc
				.getMessageSource().getMessage(XSBEnv.getLogLocale(),
						LogMessages.INFO_LOADING_NA_SNAP_CLONE));
		int volumes = 0;

		// Counts the mounted snapshots whose clone volume is available, either cached or fetched;
		// failures are not counted.
		for (Snapshot snapshot : vnajc.getMountedSnapshots()) {
			if (getVolumeClone(snapshot)) {
				volumes++;
			}
		}

		// Results are not counted; the calls are made for their side effect of registering
		// temporary snapshots in the context.
		for (Snapshot snapshot : vnajc.getSnapshots()) {
			if (getTemporarySnapshot(snapshot)) {
			}
		}

		return volumes;
	}

	/**
	 * Gets storage host for host.
	 */
	private static void getStorageHostForHost(
			InOutParam hostInitiatorCache,
			JobsessionContext jc,
			VMwareNetAppJobContext vnajc,
			RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr,
			Host host,
			StorageServer server,
			String serverGroupKey,
			boolean allowNotFound) {

		// Host type and name appear in every progress and error message below.
		String hostType = host.getType(jc, vnajc);
		String hostName = host.getName();
		try {
			String[] iScsiInitiators = host.getIscsiInitiators();
			String[] fcInitiators = host.getFcInitiators();

			// A host with no iSCSI and no FC initiators cannot be matched to a storage host, so it
			// is skipped without any message.
			if ((iScsiInitiators == null || iScsiInitiators.length == 0)
					&& (fcInitiators == null || fcInitiators.length == 0)) {
				return;
			}
			// Initiator lists are joined with commas only for the progress message.
			String iScsiInitiatorList = Util
					.createCommaSeperatedList(iScsiInitiators);
			String fcInitiatorList = Util
					.createCommaSeperatedList(fcInitiators);
			recoveryStepStatusMsgMgr
					.LogStepProgressMessage(vnajc
							.getMessageSource()
							.getMessage(
									XSBEnv.getLogLocale(),
									StorageMessage.get(
											LogMessages.INFO_STORAGE_GET_HOST,
											server),
									new Object[] { hostName, server.getName(),
											iScsiInitiatorList, fcInitiatorList,
											hostType }));

			// The job setting chooses whether iSCSI or FC initiators take priority in the server's
			// host lookup.
			StorageServer.ProtocolPriority protocol;
			if (vnajc.isIscsiProtoclPriority()) {
				protocol = StorageServer.ProtocolPriority.ISCSI;
			} else {
				protocol = StorageServer.ProtocolPriority.FC;
			}
			// The initiator cache is passed through unchanged, so repeated calls for clustered
			// hosts can share what earlier lookups found.
			GetHostResult ghr = server.getHost(hostInitiatorCache, protocol,
					fcInitiators, iScsiInitiators, serverGroupKey, hostName);
			StorageHost storageHost = ghr.getHost();
			// The found host is registered in the job's storage context and on the host itself,
			// which is how the public overload later finds it without another query.
			StorageContext.get(jc).addStorageHost(storageHost);
			host.addStorageHost(storageHost);

			if (null != server) {
				String logMsg = String
						.format("%s: Loaded storage server (%s).",
								(null != recoveryStepStatusMsgMgr.getStepName()) ? recoveryStepStatusMsgMgr
										.getStepName() : "",
								(null != server.getName()) ? server.getName()
										: "");
				LogUtil.jobLog(logger, logMsg);

				logMsg = String
						.format("Loaded storage server (%s) with ID (%s) and storage server ID (%s).",
								(null != server.getName()) ? server.getName()
										: "null",
								(null != server.getStorageId()) ? server
										.getStorageId() : "null",
								(null != server.getStorageServerId()) ? server
										.getStorageServerId() : "null");
				logger.info(logMsg);
			}

			if (null != storageHost) {
				String logMsg = String.format("%s: Loaded storage host (%s).",
						(null != recoveryStepStatusMsgMgr.getStepName()) ? recoveryStepStatusMsgMgr
								.getStepName() : "",
						(null != storageHost.getName()) ? storageHost
								.getName() : "");
				LogUtil.jobLog(logger, logMsg);

				logMsg = String
						.format("Loaded storage host (%s) with ID (%s).",
								(null != storageHost.getName()) ? storageHost
										.getName() : "null",
								(null != storageHost.getId()) ? storageHost
										.getId() : "null");
				logger.info(logMsg);
			}

			// The initiator that matched is recorded per server key under its protocol, so later
			// steps know which initiator to use on that server.
			String initiator = "";
			if (ghr.isFc()) {
				initiator = ghr.getInitiator();
				host.setUsedFcInitiator(server.getKey(), initiator);
			} else if (ghr.isIscsi()) {
				initiator = ghr.getInitiator();
				host.setUsedIscsiInitiator(server.getKey(), initiator);
			}

			String logMsg = String.format("%s: Loaded storage initiator (%s).",
					(null != recoveryStepStatusMsgMgr.getStepName()) ? recoveryStepStatusMsgMgr
							.getStepName() : "",
					(null != initiator) ? initiator : "");
			LogUtil.jobLog(logger, logMsg);

			// The final progress message reports which storage host and initiator were matched for
			// this host.
			recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc
					.getMessageSource().getMessage(
							XSBEnv.getLogLocale(),
							StorageMessage
									.get(LogMessages.INFO_STORAGE_FOUND_STORAGE_HOST,
											server),
							new Object[] { storageHost.getName(), hostName,
									ghr.getInitiator(), hostType }));
		} catch (StorageConnectionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
					true, e, LogMessages.ERROR_NETAPP_CREATESESSSION,
					e.getStorageName());
			throw new VMwareNetAppJobException(e);
		} catch (StorageHostGetException e) {
			// When the host must be found, a lookup failure is posted and thrown; with
			// allowNotFound it is downgraded to a warning and the method returns normally.
			if (!allowNotFound) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
						LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
								.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
						false, true, e, StorageMessage.get(
								LogMessages.ERROR_STORAGE_GET_STORAGE_HOST,
								server), hostName, e.getStorageName(), hostType);
				throw new VMwareNetAppJobException(e);
			} else {
				recoveryStepStatusMsgMgr.PostWarningMessage(true, true, e,
						LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
								.getClass().getSimpleName());
				recoveryStepStatusMsgMgr
						.PostBubbledUpExceptionWarningMessage(
								false,
								true,
								e,
								LogMessages.ERROR_STORAGE_GET_STORAGE_HOST,
								hostName, e.getStorageName(), hostType);
			}
		}
	}

	/**
	 * Gets storage host for host.
	 */
	public static void getStorageHostForHost(
			InOutParam hostInitiatorCache,
			JobsessionContext jc,
			VMwareNetAppJobContext vnajc,
			RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr,
			Host host, Snapshot snapshot,
			boolean allowNotFound) {
		// Resolves storage hosts for the snapshot's target side and, when it has one, its
		// production side, querying a server only when the host has no storage host for that
		// server and group yet.
		StorageContext sc = StorageContext.get(jc);
		StorageVolume volume = null;
		StorageVolume volumeProd = snapshot.getProdVolume(sc);
		Snapshot.Mounted mounted = snapshot.getMounted();
		Target target = snapshot.getTarget();

		// A live clone volume takes precedence over the target's own volume when picking the
		// server group key.
		if (mounted != null && !mounted.isRemoved()) {
			volume = mounted.getVolumeClone(sc);
		}

		if (volume == null) {
			volume = target.getStorageVolume(sc);
		}
		// Falls back to an empty group key when neither volume is known.
		String serverGroupKey = (volume != null) ? volume.getServerGroupKey()
				: "";
		StorageHost storageHost = host.getStorageHost(sc,
				target.getStorageServerKey(), serverGroupKey);

		if (storageHost == null) {

			StorageServer server = target.getStorageServer(sc);
			// The host and each of its cluster hosts are resolved against the same server and
			// group key, so every node can reach the volume.
			getStorageHostForHost(hostInitiatorCache, jc,
					vnajc, recoveryStepStatusMsgMgr, host, server,
					serverGroupKey, allowNotFound);

			for (Host clusterHost : host.getClusterHosts(vnajc)) {
				getStorageHostForHost(hostInitiatorCache,
						jc, vnajc, recoveryStepStatusMsgMgr, clusterHost,
						server, serverGroupKey, allowNotFound);
			}
		}

		// Snapshots without a production volume only need the target side.
		if (volumeProd == null) {
			return;
		}
		String serverProdGroupKey = (volumeProd != null) ? volumeProd
				.getServerGroupKey() : "";
		// The production volume's own server key is used, so a host already known for that server
		// skips the query.
		storageHost = host.getStorageHost(sc,
				volumeProd.getStorageServerKey(), serverProdGroupKey);
		if (storageHost == null) {

			StorageServer server = snapshot.getStorageServer(sc);
			// The production side is always queried with allowNotFound set, so a missing host
			// there only produces a warning.
			getStorageHostForHost(hostInitiatorCache, jc,
					vnajc, recoveryStepStatusMsgMgr, host, server,
					serverProdGroupKey, true);
			for (Host clusterHost : host.getClusterHosts(vnajc)) {
				getStorageHostForHost(hostInitiatorCache,
						jc, vnajc, recoveryStepStatusMsgMgr, clusterHost,
						server, serverProdGroupKey, true);
			}
		}
	}

	/**
	 * Gets a volume clone for snapshot.
	 */
	private boolean getVolumeClone(Snapshot snapshot) {
		String volumeName = "";
		try {
			// Only mounted snapshots reach this method, through getVolumeClones, so the mounted
			// record is expected to be present.
			Target target = snapshot.getTarget();

			Snapshot.Mounted mounted = snapshot.getMounted();

			// A clone already in the context is reused; otherwise it is fetched from the target's
			// server by clone ID and its key is stored on the mounted record so later lookups hit
			// the context.
			StorageVolume clone = mounted.getVolumeClone(sc);
			if (clone == null) {
				StorageServer server = target.getStorageServer(sc);

				volumeName = mounted.getVolumeClone();
				clone = server.getVolume(mounted.getVolumeCloneId(),
						StorageVolumeParams.ofVolumeType(mounted.getStorageVolumeType()));
				mounted.setVolumeCloneKey(clone.getKey());
				sc.addStorageVolume(clone);
			}

			return true;
		} catch (StorageConnectionException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION,
					e.getStorageName());
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
		} catch (StorageVolumeGetException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_GETVOLUME,
					e.getStorageName());
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
		} catch (StorageVolumeNotFoundException e) {
			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOADNETAPPDATA, e.getStorageName(), e
							.getClass().getSimpleName());
			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_NETAPP_GETVOLUME,
					volumeName);
			if (!vnajc.isEnding() || vnajc.isRevert()) {
				// If mount was already ended, don't assume that the
				// snapshot is deleted
				vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(
						e));
			}
		}
		return false;
	}

	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc,
			RecoveryStatusUpdater statusUpdater) {
		// These fields must be set before any helper runs, since every private method reads them.
		this.vnajc = vnajc;
		this.sc = StorageContext.get(jc);
		this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(
				vnajc.getStatusStyle(), getStepID(), statusUpdater,
				vnajc.getMessageSource());

		String logMsg = "";

		int volumes = 0;
		try {
			// Order matters: interfaces are checked against the targets chosen by
			// getSnapshotCopies, and clones use the servers loaded by getStorage().
			this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			getStorage();
			volumes += getSnapshotCopies();
			getNetworkInterfaces();
			volumes += getVolumeClones();

			// Only a revert that is not resuming checks storage support; an unsupported storage
			// ends the step with an exception.
			if (vnajc.isRevert()) {
				if (!vnajc.isResuming()) {
					if (!vnajc.isVolumeRevertSupportedAnyTime(sc)) {
						logMsg = String
								.format("%s: Revert restore is not supported by the storage.",
										recoveryStepStatusMsgMgr.getStepName());
						LogUtil.jobLogError(logger, logMsg);
						throw new VMwareNetAppJobException(new RuntimeException(
								"Revert restore is not supported by the storage."));
					}
				}
			}

			// Reports the total of target volumes from getSnapshotCopies plus clone volumes from
			// getVolumeClones.
			this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumes);
		} finally {
			// Runs even after an exception, with the count reached so far.
			this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumes);
		}
	}
}
