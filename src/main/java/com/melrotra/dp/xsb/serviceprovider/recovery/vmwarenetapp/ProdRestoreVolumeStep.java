/*
 * Restores storage volumes from recovery-point snapshots and waits for the restores to finish. For
 * each snapshot in the job's recovery points, it finds the matching Volume and starts or resumes a
 * restore from the snapshot's target, then polls all started restore tasks every five seconds
 * until none is running or the job stops. run must be called first, because it sets the job
 * context, storage context, message source and status manager that restoreVolume and
 * getRestoreVolumeStatus read. Failures while starting or polling a restore are reported through
 * the status manager and set isPartial instead of throwing. That flag decides whether the step
 * ends normally or fails with the task status set to PARTIAL.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeRestore;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeRestoreTask;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageTaskUpdateException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeRestoreException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, which matters because isPartial and
 * isStartedRestoreVolume start false and are only ever set to true, never reset by run.
 */
@Component("prodRestoreVolumeStep")
@Scope(value="prototype")
public class ProdRestoreVolumeStep extends VMwareNetAppJobStep {
	
	private static final Logger logger = LoggerFactory.getLogger(ProdRestoreVolumeStep.class);

	/**
	 * Assigned at the start of run; restoreVolume and getRestoreVolumeStatus dereference these
	 * fields, so they depend on run having set them.
	 */
	private VMwareNetAppJobContext vnajc;
	private StorageContext sc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	private EnumMessageSource messageSource;
	/**
	 * Poll interval in seconds; multiplied by 1000 for Thread.sleep, giving a 5000 ms wait before
	 * each status round.
	 */
	private static final int RESTOREVOLUME_STATUS_SLEEP = 5; // 5 seconds
	/**
	 * Once true it stays true for the rest of run, so a single failed volume marks the whole step
	 * PARTIAL.
	 */
	private boolean isPartial = false;
	/**
	 * Becomes true after the first successful start or resume of a restore; the polling loop in
	 * run requires it.
	 */
	private boolean isStartedRestoreVolume = false;

	/**
	 * Defaults to true when the property is absent, and is passed unchanged to every
	 * StorageVolumeRestore built in restoreVolume.
	 */
	@Autowired
	@Value("${recovery.vmwarenetapp.volumerestore.skipwait:true}")
	private boolean volumerestoreskipwait;

	/**
	 * Also serves as the step ID of the RecoveryStepStatusMsgMgr created in run.
	 */
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_PROD_RESTOREVOLUME;
	}

	/**
	 * Builds a StorageVolumeRestore for one snapshot and returns its task, or null when debug
	 * revert testing is on or any exception is caught; a null result means run never polls this
	 * volume, though volumeCount still includes it.
	 */
	private StorageVolumeRestoreTask restoreVolume(Volume volume, RecoveryPoint.Snapshot snapshot) {
		RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
		// srcVolume and destVolume come from the same lookup on the snapshot, while mirVolume and
		// srcSnapshot come from the snapshot's target.
		StorageVolume srcVolume = snapshot.getStorageVolume(sc);
		StorageVolume mirVolume = target.getStorageVolume(sc);
		StorageSnapshot srcSnapshot = target.getStorageSnapshot(sc);
		StorageVolume destVolume = snapshot.getStorageVolume(sc);

		// Empty when the snapshot's volume is not found; used in the error messages below.
		String volumeName = null != srcVolume ? srcVolume.getName() : "";
		
		// Wrap call to restore volume
		String logMsg = String.format("Restoring volume (%s) from snapshot (%s).",
				(null != volumeName ? volumeName : ""),
				(null != snapshot && null != snapshot.getName() ? snapshot.getName() : ""));
		logger.info(logMsg);

		try {
			// Falls back to the target's volume when the snapshot's own volume is not found; if
			// both are null the next line throws NullPointerException, which the generic Exception
			// handler reports.
			StorageVolume rstVolume = (srcVolume != null ? srcVolume : mirVolume);
			StorageVolumeRestore restore = rstVolume.getStorageVolumeRestore();
			restore.setSnapshot(srcSnapshot);
			restore.setStorageSession(sc.getStorageSession());
			restore.setVolumeRestoreSkipWait(volumerestoreskipwait);
			restore.setDestinationVolume(destVolume);
			
			// Chooses the relationship type from the target kind; offload uses PRIMARY like a
			// primary target, and a target matching none of the four leaves the type unset and
			// logs no source message.
			if (target.isPrimary()) {
				recoveryStepStatusMsgMgr.LogStepProgressMessage(
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_SOURCE_PRIMARY, 
								new Object[]{snapshot.getVolumeName(), target.getName()}));
				restore.setRelationshipType(StorageVolumeRestore.RelationshipType.PRIMARY);
			} else if (target.isOffload()) {
				recoveryStepStatusMsgMgr.LogStepProgressMessage(
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_SOURCE_OFFLOAD, 
								new Object[]{snapshot.getVolumeName(), target.getName()}));
				restore.setRelationshipType(StorageVolumeRestore.RelationshipType.PRIMARY);
			} else if (target.isMirror()) {
				recoveryStepStatusMsgMgr.LogStepProgressMessage(
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_SOURCE_MIRROR,  
								new Object[]{snapshot.getVolumeName(), target.getVolumeName(), target.getName()}));
				restore.setRelationshipType(StorageVolumeRestore.RelationshipType.MIRROR);
			} else if (target.isVault()) {
				recoveryStepStatusMsgMgr.LogStepProgressMessage(
						messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESTORE_VOL_SOURCE_VAULT,  
								new Object[]{snapshot.getVolumeName(), target.getVolumeName(), target.getName()}));
				restore.setRelationshipType(StorageVolumeRestore.RelationshipType.VAULT);
			}
			
			boolean testing = vnajc.isDebugRevertTesting();
			if (!testing) {
				// A Volume already marked started gets its existing task from getVolumeRestoreTask
				// instead of a second start(), so this method issues start at most once per
				// Volume.
				StorageVolumeRestoreTask status = (!volume.isRestoreStarted() ? restore.start() : restore.getVolumeRestoreTask());
				volume.setRestoreStarted(true);
				isStartedRestoreVolume = true;
				return status;
			} else {
				// Debug revert testing starts nothing, so run collects no task for this volume and
				// polls nothing for it.
				return null;
			}
		} catch (StorageConnectionException e) {
			// Each handler posts the same general restore error plus a cause-specific bubbled-up
			// message, marks the step partial and falls through to return null.
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME, volumeName, target.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			isPartial = true;
			e.printStackTrace();
		} catch (StorageVolumeRestoreException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME, volumeName, target.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_RESTOREVOLUME, snapshot.getVolumeName());
			isPartial = true;
			e.printStackTrace();
		} catch (StorageVolumeCreateException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME, volumeName, target.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATEVOLUMEFORRESTORE, volumeName);
			isPartial = true;
			e.printStackTrace();
		} catch (StoragePoolGetException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME, volumeName, target.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_FINDAGGREGATESFORRESTORE, volumeName);
			isPartial = true;
			e.printStackTrace();
		} catch (StorageVolumeMountException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME, volumeName, target.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_MOUNT_VOLUME, volumeName);
			isPartial = true;
			e.printStackTrace();
		}  catch (Exception e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUME, volumeName, target.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_RESTOREVOLUME, snapshot.getVolumeName());
			isPartial = true;
			e.printStackTrace();
		}
		return null;
	}

	// Wrap call to get restore volume status
	private boolean getRestoreVolumeStatus(StorageVolumeRestoreTask status) {
		try {
			status.update();
			if (!status.isRunning() && !status.isError()) {
				status.postOperation();
			}
			return true;
		} catch (StorageConnectionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUMESTATUS, 
					status.getVolume().getName(), status.getSnapshot().getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			isPartial = true;
			e.printStackTrace();
		} catch (StorageTaskUpdateException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUMESTATUS,
					status.getVolume().getName(), status.getSnapshot().getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_RESTOREVOLUMESTATUS, status.getVolume().getName());
			isPartial = true;
			e.printStackTrace();
		} catch (Exception e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_RESTOREVOLUMESTATUS,
					status.getVolume().getName(), status.getSnapshot().getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_NETAPP_RESTOREVOLUMESTATUS, status.getVolume().getName());
			isPartial = true;
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc,
			RecoveryStatusUpdater statusUpdater) {

		// These assignments must precede any call to restoreVolume or getRestoreVolumeStatus,
		// which read the fields.
		this.vnajc = vnajc;
		messageSource = vnajc.getMessageSource();
		sc = StorageContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(
				vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
		
		if (volumerestoreskipwait) {
			LogUtil.jobLog(logger,  "Property 'recovery.vmwarenetapp.volumerestore.skipwait' is set to true.");
		}

		// volumeCount counts every snapshot whose Volume was found, including those whose restore
		// failed to start; it is the count passed to the closing status messages.
		int volumeCount = 0;
		String logMsg = "";
		List<StorageVolumeRestoreTask> statuses = new ArrayList<>();

		try {			
			// Start restore for all volumes
			if (!vnajc.getRecoveryPoints().isEmpty()) {
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				logger.info("Start restore for all volumes.");
				for (RecoveryPoint rp : vnajc.getRecoveryPoints()) {
					for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
						// The Volume is matched by recovery point URI plus the snapshot's storage
						// id, type and volume id; a miss is only warned about and does not set
						// isPartial.
						Volume volume = vnajc.getVolumeByVolumeId(rp.getUri(), snapshot.getStorageId(), snapshot.getStorageType(), snapshot.getVolumeId());
						if (null != volume) {
							volumeCount++;
							StorageVolumeRestoreTask status = restoreVolume(volume, snapshot);
							if (status != null) {
								statuses.add(status);
							}
						} else { // log error if we can not find a volume in the recovery points
							logMsg = String.format("Could not load volume for snapshot (%s) with storageId=(%s), storageType=(%s) and volumeId=(%s) for recoveryPoint Url=(%s).",
									(null != snapshot.getName() ? snapshot.getName() : ""),
									(null != snapshot.getStorageId() ? snapshot.getStorageId() : ""),
									(null != snapshot.getStorageType() ? snapshot.getStorageType() : ""), 
									(null != snapshot.getVolumeId() ? snapshot.getVolumeId() : ""), 
									(null != rp.getUri() ? rp.getUri() : ""));
							LogUtil.jobLogWarn(logger, logMsg);
						}
					}
				}
				logger.info("Started restore for all volumes.");
			}

			recoveryStepStatusMsgMgr.SetStepPercentageMessage(0);
			int restored = 0;
			
			// Wait for restore to complete for all volumes
			logger.info("Monitor restore status for all volumes.");
			// Each round sleeps first, so the first status check comes five seconds after the last
			// start; the loop ends when the job is stopping or no task is still running.
			while (!vnajc.isStopping() && !statuses.isEmpty() && isStartedRestoreVolume) {
				
				try {
					// An interrupt only shortens this wait; it is swallowed and polling continues.
					Thread.sleep(RESTOREVOLUME_STATUS_SLEEP * 1000);
				} catch (InterruptedException e) {
					// don't care
				}

				// Poll for restore volume status and remove any completed restore volume status from the list
				List<StorageVolumeRestoreTask> inProgress = new ArrayList<>();
				// Tasks still running are carried into inProgress, which replaces statuses after
				// the round, so finished and failed tasks are not polled again.
				for (StorageVolumeRestoreTask status : statuses) {
					StorageSnapshot snapshot = status.getSnapshot();
					StorageVolume volume = status.getVolume();
					StorageVolume srcVolume = status.getSourceVolume();
					StorageVolume dstVolume = status.getDestinationVolume();
					String msg = null;
					// The progress text depends on whether the restore targets a different volume,
					// whether that volume is new, and the relationship kind; mirror and vault
					// texts also name the source volume, and msg stays null if none of primary,
					// mirror or vault applies.
					if (status.isRestoreToDifferentVolume()) {
						if (status.isRestoreToNewVolume()) {
							if (status.isPrimary()) {
								msg = messageSource.getMessage(
										XSBEnv.getLogLocale(),
										LogMessages.INFO_RESTORE_VOL_NEW_STATUS_PRIMARY, 
										new Object[]{volume.getName(), snapshot.getName(), dstVolume.getName(),
										dstVolume.getStorageName()});
							} else if (status.isMirror()) {
								msg = messageSource.getMessage(
										XSBEnv.getLogLocale(),
										LogMessages.INFO_RESTORE_VOL_NEW_STATUS_MIRROR, 
										new Object[]{volume.getName(), srcVolume.getName(), snapshot.getName(), 
										dstVolume.getName(), dstVolume.getStorageName()});
							} else if (status.isVault()) {
								msg = messageSource.getMessage(
										XSBEnv.getLogLocale(),
										LogMessages.INFO_RESTORE_VOL_NEW_STATUS_VAULT, 
										new Object[]{volume.getName(), srcVolume.getName(), snapshot.getName(), 
										dstVolume.getName(), dstVolume.getStorageName()});
							}
						} else {
							if (status.isPrimary()) {
								msg = messageSource.getMessage(
										XSBEnv.getLogLocale(),
										LogMessages.INFO_RESTORE_VOL_EXISTING_STATUS_PRIMARY, 
										new Object[]{volume.getName(), snapshot.getName(), dstVolume.getName(),
										dstVolume.getStorageName()});
							} else if (status.isMirror()) {
								msg = messageSource.getMessage(
										XSBEnv.getLogLocale(),
										LogMessages.INFO_RESTORE_VOL_EXISTING_STATUS_MIRROR, 
										new Object[]{volume.getName(), srcVolume.getName(), snapshot.getName(), 
										dstVolume.getName(), dstVolume.getStorageName()});
							} else if (status.isVault()) {
								msg = messageSource.getMessage(
										XSBEnv.getLogLocale(),
										LogMessages.INFO_RESTORE_VOL_EXISTING_STATUS_VAULT, 
										new Object[]{volume.getName(), srcVolume.getName(), snapshot.getName(), 
										dstVolume.getName(), dstVolume.getStorageName()});
							}
						}
					} else {
						if (status.isPrimary()) {
							msg = messageSource.getMessage(
									XSBEnv.getLogLocale(),
									LogMessages.INFO_RESTORE_VOL_SOURCE_STATUS_PRIMARY, 
									new Object[]{volume.getName(), snapshot.getName()});
						} else if (status.isMirror()) {
							msg = messageSource.getMessage(
									XSBEnv.getLogLocale(),
									LogMessages.INFO_RESTORE_VOL_SOURCE_STATUS_MIRROR, 
									new Object[]{volume.getName(), srcVolume.getName(), snapshot.getName()});
						} else if (status.isVault()) {
							msg = messageSource.getMessage(
									XSBEnv.getLogLocale(),
									LogMessages.INFO_RESTORE_VOL_SOURCE_STATUS_VAULT, 
									new Object[]{volume.getName(), srcVolume.getName(), snapshot.getName()});
						}
					}
					
					// Wrap call to get restore volume status
					if (status.isRestoreToDifferentVolume()) {
						// Logs the destination volume for a restore to another volume and the
						// source volume otherwise.
						logMsg = String.format("Get restore status for volume (%s).",
								(null != dstVolume && null != dstVolume.getName() ? dstVolume.getName() : ""));
					} else {
						logMsg = String.format("Get restore status for volume (%s).",
								(null != srcVolume && null != srcVolume.getName() ? srcVolume.getName() : ""));
					}
					logger.info(logMsg);
					// A failed status read is logged, but the task is still judged below from its
					// last known state, so a task last seen running is kept and retried next
					// round.
					if (!getRestoreVolumeStatus(status)) {
						logMsg = String.format("Failed to get restore/revert status for volume (%s).",
								(null != status.getSourceVolume() && null != status.getSourceVolume().getName()
								 ? status.getSourceVolume().getName() : ""));
						LogUtil.jobLogError(logger, logMsg);
					}

					if (status.isRunning()) {
						// A negative percentage is reported as 0; for example, -1 becomes 0 while
						// 42 stays 42.
						recoveryStepStatusMsgMgr.SetStepPercentageMessage(msg, (status.getPercentageComplete().intValue() >= 0) ? status.getPercentageComplete().intValue() : 0);
						inProgress.add(status);
					} else if (!status.isError()) {
						// restored counts tasks that finished without error; after the loop it
						// selects which failure text is logged.
						restored++;
						recoveryStepStatusMsgMgr.SetStepPercentageMessage(msg, RecoveryStepStatusMsgMgr.PERCENT_COMPLETE);
					} else {
						logMsg = String.format("Failed to restore/revert volume (%s).",
								(null != status.getSourceVolume() && null != status.getSourceVolume().getName()
								 ? status.getSourceVolume().getName() : ""));
						LogUtil.jobLogError(logger, logMsg);
						isPartial = true;
						recoveryStepStatusMsgMgr.SetStepPercentageMessage(msg, RecoveryStepStatusMsgMgr.PERCENT_FAILED);
					}
					// Breaking here leaves the remaining unpolled tasks out of inProgress, and the
					// outer loop then exits on the same isStopping check.
					if (vnajc.isStopping()) {
						break;
					}
				}
				statuses = inProgress;
			}
			// 100 percent is set even when the loop ended because the job is stopping or tasks
			// failed.
			recoveryStepStatusMsgMgr.SetStepPercentageMessage(100);
			// isPartial is set by exceptions while starting a restore or reading its status, and by
			// restores that end in error.
			// restored == 0 tells apart "none succeeded" from "some succeeded".
			if (isPartial) {
				// For example, three volumes found, with one failing to start and two restoring
				// fine, gives restored 2 and the "some volumes" log, then a failed step message
				// with count 3.
				if (restored == 0)
					LogUtil.jobLogError(logger, "Failed to revert any volumes.");
				else
					LogUtil.jobLogError(logger, "Failed to revert some volumes.");
				recoveryStepStatusMsgMgr.FailStepStatusMessageWithCount(volumeCount);
				vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
			} else {
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumeCount);
			}
		} finally {
			// Runs on the normal path and when an exception escapes the try, with the volumeCount
			// reached so far.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumeCount);
		}
	}
}
