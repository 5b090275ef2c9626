/*
 * Removes the storage snapshots that temporary recovery points still hold. run() stores the job
 * context, storage context and a new status message manager in fields, then uses
 * isTemporarySnapshot() to skip the step when nothing is left to remove. Otherwise it goes through
 * each temporary recovery point, calls destroySnapshot for each of its snapshots, and adds up the
 * successes into the count it reports. A failure on one snapshot is recorded as a dependency
 * failure on the job context and the loop goes on. The finally block posts the final count on
 * every exit, including the early return.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import static com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages.*;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint.Snapshot;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint.Snapshot.Target;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.StorageMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each run its own instance, because run() keeps per-job state (context,
 * storage context, message manager) in fields.
 */
@Component("RECOVERY_VMWARE_DestroyTempSnapshotStep")
@Scope("prototype")
public class DestroyTempSnapshotStep extends VMwareNetAppJobStep
{	private static final Logger logger = LoggerFactory.getLogger(DestroyTempSnapshotStep.class);
	/**
	 * Set by run() before any helper is called, so the helpers must not run before run().
	 */
	private VMwareNetAppJobContext vnajc;
	/**
	 * Used by the target lookups to find the live storage snapshot and storage server.
	 */
	private StorageContext sc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	
	public LogMessages getStepID() { return INFO_STEP_DELETETEMPSNAPSHOT; }
	
	/**
	 * Returns true only when the storage snapshot was destroyed. A missing target or snapshot
	 * returns false, and storage failures mark this snapshot's dependency failed instead of
	 * throwing.
	 */
	private boolean destroySnapshot(Snapshot snapshot)
	{	Target target = snapshot.getTarget();
		// Declared outside the try so the catch blocks can still report the snapshot name.
		String snapshotName = null, volumeName = null;	
		StorageSnapshot storageSnapshot = null;
		StorageServer storageServer = null;
		try
		{	if (target!=null)
			{	snapshotName = target.getName();
				volumeName = target.getVolumeName();
				// A null result means the snapshot is already gone; the code below handles it
				// without throwing.
				storageSnapshot = target.getStorageSnapshot(sc);
				storageServer = target.getStorageServer(sc);
			}
			if (storageSnapshot==null)
			{	if (volumeName==null) { return false; }
				LogUtil.jobLog(logger, 
						vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.get(INFO_STORAGE_NO_DELETE_TEMP_SNAPSHOT, storageServer), new Object[] { volumeName }));
				return false;
			}
			// Uses the storage system's own snapshot name instead of the target's name in the
			// progress and error messages.
			snapshotName = storageSnapshot.getName();
			recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.get(INFO_STORAGE_DELETE_TEMP_SNAPSHOT, storageServer), new Object[] { snapshotName })); 
			// If destroy() throws, the target keeps its reference, so the snapshot still counts as
			// present.
			storageSnapshot.destroy();
			// Clearing the reference stops isTemporarySnapshot() from reporting this snapshot
			// again.
			target.setStorageSnapshot(null);
			return true;
		}
		catch (StorageConnectionException e)
		{	recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, StorageMessage.get(ERROR_STORAGE_DESTROYTEMPSNAPSHOT, storageSnapshot), snapshotName, e.getClass().getSimpleName());
			// A connection failure also reports a session error that names the storage system.
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			// Records the failure against this snapshot only; the caller moves on to the next one.
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
			return false;
		}		
		catch (StorageSnapshotDestroyException e)
		{	recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, StorageMessage.get(ERROR_STORAGE_DESTROYTEMPSNAPSHOT, storageSnapshot), snapshotName, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, StorageMessage.get(ERROR_STORAGE_DESTROY_TEMP_SNAPSHOT, storageSnapshot), snapshotName);
			// Same handling as a connection failure, but the second message names the snapshot
			// instead of the storage system.
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
			return false;
		}
	}
	
	/**
	 * Counts only successful destroys, e.g. 3 snapshots with one failure and one already gone
	 * gives 1.
	 */
	private int destroySnapshot(RecoveryPoint rp)
	{	int snapshotCount = 0;
		for (Snapshot snapshot : rp.getSnapshots())
		{	if (destroySnapshot(snapshot)) { snapshotCount++; }
		}
		return snapshotCount;
	}
		
	/**
	 * True if any temporary recovery point still holds a storage snapshot. An empty recovery point
	 * list gives false.
	 */
	private boolean isTemporarySnapshot()
	{	for (RecoveryPoint rp : vnajc.getRecoveryPoints())
		{	if (rp.isTemporary()) 
			{	for (Snapshot snapshot : rp.getSnapshots())
				{	if (snapshot.getTarget()==null || snapshot.getTarget().getStorageSnapshot(sc)==null) { continue; }
					return true;
				}
			}
		}
		return false;
	}
	
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater)
	{	this.vnajc = vnajc;
		sc = StorageContext.get(jc);
		// A new manager each run, so messages from earlier jobs are not carried over.
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
		int snapshotCount = 0;
		try
		{	if (!isTemporarySnapshot()) { return; }
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			for (RecoveryPoint rp : vnajc.getRecoveryPoints())
			{	if (rp.isTemporary()) { snapshotCount += destroySnapshot(rp); }
			}
			// Reached only if nothing escapes the loop; the finally call runs either way with the
			// count so far.
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(snapshotCount);
		}
		finally
		{	recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(snapshotCount);
		}
	}
}
