/*
 * Removes client access from the mounted snapshot clones of a recovery job, then clears the
 * catalog's host mappings for those volumes. run stores the job contexts in fields and builds the
 * status message manager. If isNeeded passes, run sends every snapshot of every recovery point
 * through dismountClone, which records each dismounted volume's ID. A failure on one snapshot is
 * posted and marked as a dependency failure, and the loop goes on. The finally block runs catalog
 * and the final status message even after an early return or an exception.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import static com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages.*;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryCatalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint.Snapshot;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint.Snapshot.Mounted;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext.VolumeBacked;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.StorageMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("dismountSnapshotCloneStep")
@Scope("prototype")
public class DismountSnapshotCloneStep extends VMwareNetAppJobStep
{	private static final Logger logger = LoggerFactory.getLogger(DismountSnapshotCloneStep.class);
	/**
	 * These four fields are set only by run, and the private helpers read them, so the helpers
	 * work only after run has started.
	 */
	private VMwareNetAppJobContext vnajc;
	private JobsessionContext jc;
	private StorageContext sc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	@Autowired private CatalogFactory catalogFactory;
	/**
	 * Holds the IDs of volumes whose client access was removed; as a set it stores a volume
	 * reached through several snapshots only once.
	 */
	private Set<String> catalogVolumePks= new HashSet<String>();
	
	public LogMessages getStepID() { return INFO_STEP_DISMOUNTSNAPSHOTCLONE; }
	public boolean isProxy() { return false; }
	
	/**
	 * Returns true only when a live clone was found and its access removed. It returns false when
	 * there is no clone (logged as info) or when a storage exception is caught.
	 */
	private boolean dismountClone(Snapshot snapshot)
	{	Mounted mounted = snapshot.getMounted();
		String volumeName = "";
		StorageVolume volume = null;
		try
		{	if (mounted!=null && !mounted.isRemoved()) { volume = mounted.getVolumeClone(sc); }
			if (volume==null)
			{	LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), INFO_NO_DISMOUNT_CLONE, new Object[] { snapshot.getName() }));
				return false;
			}
			volumeName = volume.getName();
			recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.getWithVolumeType(INFO_STORAGE_DISMOUNT_CLONE, volume), new Object[] { volumeName }));
			volume.removeClientAcess();
			// The ID is recorded only after removeClientAcess returns without throwing, so catalog
			// updates only volumes that were actually dismounted.
			catalogVolumePks.add(volume.getId());
			return true;
		}
		catch (StorageConnectionException e)
		{	recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, StorageMessage.getWithVolumeType(ERROR_STORAGE_DISMOUNTSNAPSHOTCLONE, volume), volumeName, snapshot.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			// Marking the dependency failed lets later work on this snapshot see the failure;
			// execution then falls through to return false.
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
		}
		catch (StorageLunUnmapException | StorageVolumeUnmountException e)
		{	if (e instanceof StorageVolumeUnmountException) {
			  final String errMsg = e.getMessage();
			  if (null != errMsg && errMsg.contains("Not implemented")) {
			    LogUtil.jobLogError(logger, "The common storage API removeClientAccess() is not yet implemented.");
			  }
			}
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, StorageMessage.getWithVolumeType(ERROR_STORAGE_DISMOUNTSNAPSHOTCLONE, volume), volumeName, snapshot.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, StorageMessage.getWithVolumeType(ERROR_STORAGE_DISMOUNTVOLUME, volume), volumeName);
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
		}
		return false;
	}
	
	/**
	 * The non-proxy step runs only when clones are preserved, while the proxy step ignores that
	 * flag and instead needs a proxy host. Both need a live clone. For example,
	 * preserveClones=false with isProxy=false gives false; the same flag with isProxy=true, a
	 * mounted clone and a non-empty proxy-host map gives true.
	 */
	private boolean isNeeded()
	{	if (!vnajc.isPreserveClones() && !isProxy()) { return false; }
		if (!isMounted()) { return false; }
		if (isProxy()) { return isProxyHost(); }
		return true;
	}
	
	private boolean isProxyHost()
	{	Map<String, List<VolumeBacked>> map = vnajc.getLunVolumeListsByHost(null, true, false); // proxy hosts
		// Any entry in the returned map counts as the presence of a proxy host.
		return !map.isEmpty();
	}
	
	private boolean isMounted()
	{	for (RecoveryPoint rp : vnajc.getRecoveryPoints()) 
		{	for (Snapshot snapshot : rp.getSnapshots())
			{	Mounted mounted = snapshot.getMounted();
				// Uses the same liveness test as dismountClone, so the step is needed only when
				// some snapshot would have a clone to dismount.
				if (mounted==null || mounted.isRemoved() || mounted.getVolumeClone(sc)==null) { continue; }
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Does nothing when cataloging is off or nothing was dismounted. Otherwise, for each recorded
	 * ID it builds a catalog volume carrying only that primary key and sets its mapped host keys
	 * to the empty list.
	 */
	private void catalog() {
	  if (!vnajc.isCatalog()) { return; }
	  if (catalogVolumePks.isEmpty()) { return; }
	  
	  try {
	    RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, jc);
	    List<String> empty = new ArrayList<String>(); // remove hostPKs from volume's associations
	    for (String catalogVolumePk : catalogVolumePks) {
	      StorageCatalogVolume catalogVolume = new StorageCatalogVolume();
	      catalogVolume.setPrimaryKey(catalogVolumePk);
	      rc.updateMappedHostPks(catalogVolume, empty);
	    }
	  }
	  catch (Exception e) { }
	}
	
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) 
	{	this.vnajc = vnajc;
		this.jc = jc;
		// sc must be set before isNeeded runs, because isMounted passes it to getVolumeClone.
		sc = StorageContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
		// Declared outside the try so the finally block can report the count even when the loop
		// stops early.
		int snapshotCount = 0;
		try
		{	if (!isNeeded()) { return; }
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();
			for (RecoveryPoint rp : vnajc.getRecoveryPoints())
			{	for (Snapshot snapshot : rp.getSnapshots())
				{	if (dismountClone(snapshot)) { snapshotCount++; }
				}
			}
			// Reached only when the loop completes. For example, three snapshots with one lacking
			// a clone give a count of 2.
			recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(snapshotCount);
		}
		finally
		{	catalog();
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(snapshotCount);			
		}
	}
}
