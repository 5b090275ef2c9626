/*
 * Restores offloaded snapshots during a VMware/NetApp recovery job. run loads the unmounted
 * snapshots and rejects point-in-time recovery when any of them is offloaded. It then passes each
 * snapshot without a failed dependency to restoreOffload and counts the successful restores.
 * restoreOffload swaps the restored snapshot into the target and the shared StorageContext, and
 * for pure storage it also queues updated catalog records in catalogSnapshots. The finally block
 * calls catalog() to write that queue, then sends the closing status message, so both happen even
 * when run throws.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryCatalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("restoreOffloadedSnapshotStep")
@Scope("prototype")
public class RestoreOffloadedSnapshotStep extends VMwareNetAppJobStep {
	private static final Logger logger = LoggerFactory.getLogger(RestoreOffloadedSnapshotStep.class);

	private VMwareNetAppJobContext vnajc;
	private StorageContext sc;
	private JobsessionContext jc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;	
	/**
	 * Reset at the start of every run. catalog() passes whatever values the last queued snapshot
	 * left here.
	 */
	private long sessionId = 0;
	private String jobId = null;
	
	@Autowired
	private CatalogFactory catalogFactory;

	/**
	 * Filled by restoreOffload in pairs, the primary record first and then the offload record, and
	 * written in a single call by catalog().
	 */
	private List<StorageCatalogSnapshot> catalogSnapshots = new ArrayList<StorageCatalogSnapshot>();
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_RESTOREOFFLOADEDSNAPSHOT;
	}
	
	/**
	 * Returns false when the snapshot already has a mounted clone, when its target is not
	 * offloaded, or when anything throws. Otherwise it returns true after restoreFromOffload, so
	 * run counts that snapshot as restored.
	 */
	private boolean restoreOffload(RecoveryPoint.Snapshot snapshot) {
		RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
		StorageVolume volume = target.getStorageVolume(sc);
		StorageSnapshot storageSnapshot = target.getStorageSnapshot(sc);

		boolean isInstantSplit = false;
		String status = null;

		try {
			isInstantSplit = false;

			// A mounted snapshot already has a volume clone, so there is nothing to restore and it
			// is not counted.
			if (snapshot.getMounted() != null) {
				status = String.format("A volume (%s) copy (%s) was already created from snapshot (%s).",
						null != volume.getName() ? volume.getName() : "null",
						snapshot.getMounted().getVolumeClone(),
						null != target.getName() ? target.getName() : "null");
				LogUtil.jobLog(logger, status);

				return false;
			}

			if (!target.isOffload()) {
				status = String.format("Volume (%s) snapshot (%s) is not offloaded.",
						null != volume.getName() ? volume.getName() : "null",
						null != target.getName() ? target.getName() : "null");
				LogUtil.jobLog(logger, status);
				return false;
			}
			
			status = String.format("Restoring volume (%s) snapshot (%s) from offloaded.",
					null != volume.getName() ? volume.getName() : "null",
					null != target.getName() ? target.getName() : "null");
			recoveryStepStatusMsgMgr.LogStepProgressMessage(status);
			
			StorageSnapshot restoredSnapshot = null;
			restoredSnapshot = storageSnapshot.restoreFromOffload();
			if(null != restoredSnapshot) {
				// Both lookups log a warning and return null instead of throwing, so either record
				// may be missing here.
				StorageCatalogSnapshot catSnapOffload = getOffloadSnapshotRecord(target.getVersionId());
				StorageCatalogSnapshot catSnapPrimary = getPrimarySnapshotRecord(target.getVersionId());
				// When only an offload record exists, it is fetched again and turned into the
				// primary: its sub-policy type becomes SNAPSHOT and its key is cut at the first
				// colon, so "abc:xyz" becomes "abc".
				if(null == catSnapPrimary && null != catSnapOffload) {
					catSnapPrimary = getOffloadSnapshotRecord(target.getVersionId());
					catSnapPrimary.getProtectionInfo().setSubPolicyType("SNAPSHOT");
					String pk = catSnapPrimary.getPrimaryKey();
					String newPk = pk;
					if(pk.contains(":")) {
						String[] parts = pk.split(":");
						newPk = parts[0];
						catSnapPrimary.setPrimaryKey(newPk);
					}
					status = String.format("Restored snapshot (%s) only had an offload catalog entry with name (%s) and id (%s). Offload pk was (%s). New primary pk is (%s).",
							null != target.getName() ? target.getName() : "",
							null != catSnapPrimary.getName() ? catSnapPrimary.getName() : "",
							null != catSnapPrimary.getStorageSnapshotId() ? catSnapPrimary.getStorageSnapshotId() : "",
							null != pk ? pk : "",
							null != newPk ? newPk : "");
					LogUtil.jobLog(logger, status);
				}
				String idRestored = restoredSnapshot.getId();
				// Only "pure" storage (case-insensitive) with an offload record renames the restored
				// snapshot. Only then are the catalog records repointed to the new id and name and queued.
				if(null != catSnapOffload && restoredSnapshot.getStorageType().toLowerCase().equals("pure")) {    
					// These values come from the offload record, and catalog() later uses them for
					// every queued record.
					sessionId = catSnapOffload.getSessionId();
					jobId = catSnapOffload.getJobId();
					String dlsName = restoredSnapshot.getName();
					logger.info("Name of snapshot downloaded from cloud=" + dlsName);
					String origName = catSnapPrimary.getName();
					String origSnapId = catSnapPrimary.getStorageSnapshotId();
					catSnapPrimary.setStorageSnapshotId(idRestored);
					catSnapPrimary.setName(dlsName);
					status = String.format("Restored snapshot (%s) name was changed to (%s) and its ID changed from (%s) to (%s).",
							null != target.getName() ? target.getName() : "",
							null != dlsName ? dlsName : "",
							null != origSnapId ? origSnapId : "",
							null != catSnapPrimary.getStorageSnapshotId() ? catSnapPrimary.getStorageSnapshotId() : "");
					LogUtil.jobLog(logger, status);
					// The offload record is then given the same id and name as the primary, so
					// both records point at the restored snapshot.
					catalogSnapshots.add(catSnapPrimary);
					catSnapOffload.setStorageSnapshotId(catSnapPrimary.getStorageSnapshotId());
					catSnapOffload.setName(catSnapPrimary.getName());
					catalogSnapshots.add(catSnapOffload);
				}
				// Later steps read the snapshot from the target and the storage context, so both
				// must refer to the restored copy.
				target.setStorageSnapshot(restoredSnapshot);	
				sc.addStorageSnapshot(restoredSnapshot);	
			}	
			
			status = String.format("Restored volume (%s) snapshot (%s) from offloaded.",
					null != volume.getName() ? volume.getName() : "null",
					null != target.getName() ? target.getName() : "null");
			LogUtil.jobLog(logger, status);

			return true;
		} catch (Exception e) {
			status = String.format("Exception (%s) during restore of volume (%s) snapshot (%s) from offloaded.",
					null != e.getMessage() ? e.getMessage() : "unknown",
					null != volume.getName() ? volume.getName() : "null",
					null != target.getName() ? target.getName() : "null");
			LogUtil.jobLogError(logger, status);
			// Marking the dependency as failed is what makes run's loop skip this snapshot on any
			// later pass.
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
			return false;
		}
	}
	
	private StorageCatalogSnapshot getOffloadSnapshotRecord(String versionUUID) {
		StorageCatalogSnapshot scs = null;
		try {
			RecoveryCatalog rc  = new RecoveryCatalog(catalogFactory, jc);
			scs = rc.getOffloadSnapshotRecord(versionUUID);
		} catch(Exception e) {
			LogUtil.jobLogWarn(logger, "Failed to load catalog entry for the cloud offload snapshot because of exception=" + e.getMessage());
		}
		
		return scs;
	}
	
	/**
	 * A null result from the lookup makes the following calls throw, which also ends in a warning
	 * and a null return.
	 */
	private StorageCatalogSnapshot getPrimarySnapshotRecord(String versionUUID) {
		StorageCatalogSnapshot scs = null;
		String pk = null;
		try {
		RecoveryCatalog rc  = new RecoveryCatalog(catalogFactory, jc);
		scs = rc.getPrimarySnapshotRecord(versionUUID);
		scs.getProtectionInfo();
		pk = scs.getPrimaryKey();
			} catch(Exception e) {
			LogUtil.jobLogWarn(logger, "Failed to load catalog enry for the primary snapshot of a cloud protected snapshot because of exception=" + e.getMessage());
		}
	
	return scs;
		
	}
	
	/**
	 * Writes nothing when the job does not catalog or when no pure-storage restore queued records.
	 * A failure during the write does not stop run's finally block.
	 */
	private void catalog() {
		if(!vnajc.isCatalog()) {
			return;
		}
		if(catalogSnapshots.isEmpty()) { // nothing to catalog
			return;
		}
		try {
			RecoveryCatalog rc  = new RecoveryCatalog(catalogFactory, jc);
			rc.catalogWithJobAndSessionIds(catalogSnapshots, this.jobId, this.sessionId);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * True as soon as one snapshot has a non-null, offloaded target; an empty list gives false.
	 */
	public boolean isNeeded(List<RecoveryPoint.Snapshot> snapshots) {
		if (snapshots.isEmpty()) {
			return false;
		}
		
		for (RecoveryPoint.Snapshot snapshot : snapshots) {
			RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
			if (null != target && target.isOffload()) {
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		this.vnajc = vnajc;
		this.jc = jc;
		this.sc = StorageContext.get(jc);
		// The previous run's ids are cleared here, but catalogSnapshots is not cleared.
		this.sessionId = 0;
		this.jobId = "";
		
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
		
		int snapshotCount = 0;
		try {
			List<RecoveryPoint.Snapshot> snapshots = vnajc.getUnmountedSnapshots();
			// With PIT recovery this throws before any restore, and the finally block still runs
			// catalog() and the final status message.
			if (isNeeded(snapshots) && vnajc.isPit()) {
				LogUtil.jobLogError(logger, "PIT Recovery from offloaded snapshots is not supported yet.");
				throw new VMwareNetAppJobException();
			}
			
			if (isNeeded(snapshots)) {
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				for (RecoveryPoint.Snapshot snapshot : snapshots) {
					if (vnajc.isDependencyFailed(snapshot)) {
						// skip since dependency failed previously
						continue;
					}
					
					if (restoreOffload(snapshot)) {
						snapshotCount++;
					}
				}
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(snapshotCount);
			}
		} finally {
			// This runs after every restore, so the catalog write sees all the records queued
			// during the loop.
			catalog();
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(snapshotCount);
		}
	}
}
