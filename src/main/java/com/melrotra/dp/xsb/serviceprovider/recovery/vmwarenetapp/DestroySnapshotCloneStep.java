/*
 * Destroys the storage clone volumes behind mounted recovery-point snapshots and then drops their
 * keys from the recovery catalog. run binds the job and storage contexts to fields and returns
 * early via isNeeded when clones are preserved or no live clone exists. Otherwise each snapshot of
 * each recovery point goes through destroyClone, which unmounts any CIFS share through
 * destroyCifs, destroys the volume, records its key and marks the mount removed. The finally block
 * then calls catalog to submit the recorded keys and closes the status message. Errors are posted
 * and recorded against the snapshot rather than thrown.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryCatalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.StorageMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Destroys clones based on snapshots.
 * Mounted clones of the recovery points' snapshots
 * will be destroyed unless the user has chosen to preserve clones.
 * The snapshot's mounted status is updated to "removed" state
 * so that subsequent mounting operations will create a new clone.
 * If catalog is requested, volume primary key ids will be removed from
 * the catalog.
 */
@Component(value = "RECOVERY_VMWARE_destroySnapshotCloneStep")
@Scope(value = "prototype")
public class DestroySnapshotCloneStep extends VMwareNetAppJobStep
{
	private static final Logger logger = LoggerFactory.getLogger(DestroySnapshotCloneStep.class);
	
	private VMwareNetAppJobContext vnajc;
	/**
	 * Set by run; isNeeded and destroyClone resolve clone volumes through it.
	 */
	private StorageContext sc;
	private JobsessionContext jc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	@Autowired
	private CatalogFactory catalogFactory;
	/**
	 * Filled by destroyClone and read by catalog; run never clears it, so a second run on the same
	 * instance would resubmit earlier keys.
	 */
	private Set<String> catalogVolumePks = new HashSet<String>(); // Use set to ensure contains only unique values
	
	@Override
	public LogMessages getStepID()
	{
		return LogMessages.INFO_STEP_DELETESNAPSHOTCLONE;
	}
	
	/**
	 * Unmounts the CIFS share of the volume before attempting the delete.
	 * @param volume
	 * @param snapshot Used to identify method failure.
	 * @return true unless an error occurred.
	 */
	private boolean destroyCifs(StorageVolume volume, RecoveryPoint.Snapshot snapshot)
	{
		// Assumes the snapshot is mounted; destroyClone calls this only after checking that.
		RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
		String volumeName = "";
		try {
			// With no volume, or no CIFS share on the mount, there is nothing to unmount and the
			// result is still true.
			if(volume != null)
			{
				volumeName = volume.getName();
				String cifsShare = mounted.getCifsShare();
				if(null != cifsShare && !cifsShare.isEmpty()) {
					String cifsPath = mounted.getCifsPath();
					String Status = String.format("Dismounting volume (%s) CIFS share (%s) from path (%s).",volume.getName(), cifsShare, (null != cifsPath)?cifsPath:"null");
					logger.info(Status);
					volume.unmountCifs(cifsShare);
					Status = String.format("Dismounted volume (%s) CIFS share (%s) from path (%s).", volume.getName(), cifsShare, (null != cifsPath)?cifsPath:"null");
					LogUtil.jobLog(logger, Status);
					return true;
				}
			}
			return true;
        } catch(StorageConnectionException e) {
			// A connection failure posts a destroy error plus a session error for the storage
			// system; an unmount failure posts an unmount error; both return false.
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true, true, e,  StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DESTROYSNAPSHOTCLONE, volume),
					(null != volumeName)?volumeName:"Unknown volume",
					(null != snapshot.getName())?snapshot.getName():"Unknown Snapshot",
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
		} catch(StorageVolumeUnmountException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true, true, e, StorageMessage.getWithVolumeType(LogMessages.ERROR_UNMOUNTVOLUMESHARE, volume), volumeName,
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true, e,  StorageMessage.getWithVolumeType(LogMessages.ERROR_NETAPP_UNMOUNT_VOLUME, volume), volumeName);
		}
		return false;
	}
	
	/**
	 * Destroy clone volume.
	 * @param snapshot
	 * @return true if the clone was destroyed, otherwise false.
	 */
	private boolean destroyClone(RecoveryPoint.Snapshot snapshot)
	{
		RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
		String volumeName = "";
		StorageVolume volume = null;
		try
		{
			// Only a mount that is present, not already removed and not split has a clone to
			// destroy; otherwise volume stays null.
			if(mounted != null && !mounted.isRemoved() && !mounted.isSplit())
				volume = mounted.getVolumeClone(sc);
			if(volume != null)
			{
				volumeName = volume.getName();
				recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
						StorageMessage.getWithVolumeType(LogMessages.INFO_STORAGE_DELETE_CLONE, volume), new Object[] { volumeName }));
				String cifsShare = mounted.getCifsShare();
				// The share is unmounted before destroy; the result of destroyCifs does not stop
				// the destroy.
				if(null != cifsShare && !cifsShare.isEmpty())
					destroyCifs(volume, snapshot);
				volume.destroy();
				// The key is recorded only after destroy succeeds, so a failed destroy leaves its
				// catalog entry alone.
				catalogVolumePks.add(volume.getId());
				mounted.setRemoved(true); // A new one needs to be created if this snapshot is mounted again
				return true;
			}
			// Reached when the snapshot has no destroyable clone; this is logged only and returns
			// false.
			LogUtil.jobLog(logger,vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
					LogMessages.INFO_NO_DELETE_CLONE, new Object[] { snapshot.getName() }));
		}
		catch(StorageConnectionException e)
		{
			// A failure posts the step error and a bubbled-up error, marks the snapshot's
			// dependency as failed and falls through to return false; e.g. with two live clones
			// where one destroy fails, the count ends at 1.
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true, true, e, StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DESTROYSNAPSHOTCLONE, volume), volumeName, snapshot.getName(),
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true, e, LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
		}
		catch(StorageVolumeDestroyException e)
		{
			recoveryStepStatusMsgMgr.PostErrorMessage(
					true, true, e, StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DESTROYSNAPSHOTCLONE, volume), volumeName, snapshot.getName(),
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true, e, StorageMessage.getWithVolumeType(LogMessages.ERROR_STORAGE_DESTROYVOLUME, volume), volumeName);
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
		}
		return false;
	}
	
	private boolean isNeeded()
	{
		// Preserving clones skips the whole step before any storage lookup; destroyClone does not
		// check this flag itself, so it relies on run returning early here.
		if(vnajc.isPreserveClones())
			return false; // Don't delete any
		for(RecoveryPoint rp : vnajc.getRecoveryPoints())
		{
			for(RecoveryPoint.Snapshot snapshot : rp.getSnapshots())
			{
				RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
				// Uses the same conditions as destroyClone, returning on the first snapshot with a
				// live clone.
				if(mounted != null && !mounted.isRemoved() && !mounted.isSplit() && mounted.getVolumeClone(sc) != null)
					return true;
			}
		}
		return false;
	}
	
	private void catalog()
	{
		// Catalog removal happens only when cataloguing was requested and at least one clone was
		// destroyed.
		if(!vnajc.isCatalog())
			return;
		if(catalogVolumePks.isEmpty()) // Nothing to do
			return;
		try
		{
			RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);
			List<StorageCatalogVolume> catalogVolumes = new ArrayList<StorageCatalogVolume>(catalogVolumePks.size());
			for(String catalogVolumePk : catalogVolumePks)
			{
				// Each entry carries only its primary key, which is all the removal request is
				// built from here.
				StorageCatalogVolume catalogVolume = new StorageCatalogVolume();
				catalogVolume.setPrimaryKey(catalogVolumePk);
				catalogVolumes.add(catalogVolume);
			}
			rc.remove(catalogVolumes);
		}
		catch(Exception e)
		{
			// Catalog removal failures are ignored
		}
	}
	
	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater)
	{
		this.vnajc = vnajc;
		this.sc = StorageContext.get(jc);
		// catalog runs from the finally block and needs the job context to build the catalog.
		this.jc = jc; // used by catalog()
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
		int snapshotCount = 0;
		try
		{
			// The early return still passes through the finally block, where catalog finds the set
			// empty and the status closes with a count of 0.
			if(!isNeeded())
			{
				// Skip step
				return;
			}
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			for(RecoveryPoint rp : vnajc.getRecoveryPoints())
			{
				for(RecoveryPoint.Snapshot snapshot : rp.getSnapshots())
					if(destroyClone(snapshot))
						snapshotCount++;
			}
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(snapshotCount);
		}finally {
			// Runs even if the loop throws, so keys of volumes destroyed before the failure are
			// still removed from the catalog.
			catalog();
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(snapshotCount);
		}
	}
}
