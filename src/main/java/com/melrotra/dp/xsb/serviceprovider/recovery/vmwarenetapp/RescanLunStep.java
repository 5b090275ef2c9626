/*
 * Rescans storage on ESX hosts that back LUN volumes of mounted snapshots, over up to MAX_RETRY
 * passes. run fills the context fields that every helper reads and checks isRescanNeeded. On each
 * pass it picks hosts with getEsxHostsNeedingRescan and rescans them in parallel threads through
 * rescanEsxHost. The first pass takes every host backing a LUN volume plus its cluster members;
 * later passes take only hosts whose SCSI disks already match a mounted snapshot LUN, and the loop
 * ends when that set is empty. The reported count is the largest host set seen in any pass.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.Util;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareScsiDisk;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetScsiDisksException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRefreshStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRescanStorageException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("rescanLunStep")
@Scope("prototype")
public class RescanLunStep extends VMwareNetAppJobStep {

	private static final Logger logger = LoggerFactory.getLogger(RescanLunStep.class);


	/**
	 * MAX_RETRY counts passes including the first; RETRY_SLEEP is passed to Util.sleep before the
	 * third and later passes.
	 */
	private static int MAX_RETRY = 5;
	private static int RETRY_SLEEP = 30*1000;

	/**
	 * Package-private so the proxy subclass in this package can read it in isRescanNeeded.
	 */
	VMwareNetAppJobContext vnajc;
	private VMwareContext vc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_RESCANLUN;
	}
	
	public boolean isProxy() { return false; }

	/**
	 * True only when some ESX host has LUN volumes, the context has a VMFS datastore or RDM, and
	 * some snapshot is mounted, not split, and has at least one LUN id.
	 */
	public boolean isRescanNeeded() {
		Map<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeLists = vnajc.getLunVolumeListsByEsxHost(null,null,isProxy(),false);
		if ( esxVolumeLists.isEmpty() ) return false;
		if (vnajc.hasVmfsDatastoreOrRdm()) {
			for ( RecoveryPoint.Snapshot snapshot : vnajc.getSnapshots() ) {
				RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
				if ( mounted != null && !mounted.isSplit() && !mounted.getLunIds().isEmpty() ) return true;
			}
		}
		return false;
	}
	
	/**
	 * Starts one thread per host whose VMwareHost is loaded and joins them all. It then rethrows
	 * stored failures in list order, so the first failing host decides the error. Hosts without a
	 * VMwareHost are logged, skipped and not counted. A refresh failure is tolerated; a session or
	 * rescan failure posts errors and aborts the step. Returns the number of rescans started.
	 */
	private int rescanEsxHost(Collection<EsxHost> esxHosts) {
		List<AsyncRescanEsxHost> rescans = new ArrayList<AsyncRescanEsxHost>();
		for (EsxHost esxhost : esxHosts) {
			LogUtil.jobLog(logger, "Rescanning storage on ESX host (" + esxhost.getName() + ").");
			VMwareHost host = esxhost.getVMwareHost(vc);
			if (null != host) {
				AsyncRescanEsxHost rescan = new AsyncRescanEsxHost( host, false, false );
				rescans.add(rescan);
			} else {
				LogUtil.jobLogWarn(logger, "Skipping rescan storage on ESX host (" + esxhost.getName() + "). Host information not loaded.");
			}
		}
		List<Thread> threads = new ArrayList<Thread>(rescans.size());
		for (AsyncRescanEsxHost rescan : rescans) {
			Thread thread = new Thread(rescan);
			thread.start();
			threads.add(thread);
		}
		for ( Thread thread : threads ) {
			try {
				thread.join();
			} catch (InterruptedException e) {//ignore
			}
		}
		// Failures are read only after the join loop, so every host's rescan is started before the
		// first error stops the step.
		for (AsyncRescanEsxHost rescan : rescans) {
			String esxName = rescan.getName();
			try {
				rescan.throwException();
			} catch ( VMwareCreateSessionException e ) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName, e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
				throw new VMwareNetAppJobException(e);
			} catch ( VMwareRescanStorageException e ) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName, e.getClass().getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RESCANSTORAGE, esxName);
				throw new VMwareNetAppJobException(e);
			} catch ( VMwareRefreshStorageException e ) {
				// continue as not fatal
			}
		}
		return rescans.size();
	}
	
	/**
	 * Collects the hosts to rescan, keyed by URI, so a host reached through several configured
	 * hosts or clusters is taken once. For each configured host with LUN volumes, its cluster
	 * members known to the context are also considered. With isAll every such host is taken.
	 * Otherwise a host is taken only if one of the snapshots for those volumes has a LUN id
	 * matching one of the host's SCSI disks.
	 */
	private Collection<EsxHost> getEsxHostsNeedingRescan(boolean isAll) {
		Map<String,EsxHost> needRescan = new HashMap<String,EsxHost>();
		Map<String, VMwareScsiDisk[]> esxScsiDisk = new HashMap<String, VMwareScsiDisk[]>();
		Map<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeLists = vnajc.getLunVolumeListsByEsxHost(null, null, isProxy(), false);
		for ( Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeList : esxVolumeLists.entrySet() ) {
			List<EsxHost> esxHosts = new ArrayList<EsxHost>();
			EsxHost primaryHost = vnajc.getEsxHost(esxVolumeList.getKey());	// get configured ESX host
			esxHosts.add(primaryHost);
			for ( String clusterUri : primaryHost.getClusterHostUris() ) {
				EsxHost clusterHost = vnajc.getEsxHost(clusterUri);			// get the ESX host for storage will be located
				if (clusterHost == null) continue;
				esxHosts.add(clusterHost);
			}
			List<VMwareNetAppJobContext.VolumeBacked> volumes = esxVolumeList.getValue();
			for (EsxHost esxHost : esxHosts) {
				// A host already chosen is not examined again for later volume lists.
				if ( needRescan.containsKey(esxHost.getUri()) ) continue;

				if (isAll) {
					needRescan.put(esxHost.getUri(),esxHost);
				} else {
					VMwareScsiDisk[] disks = esxScsiDisk.get(esxHost.getUri());
					// Disk lists are cached per URI within one call; a null result is not cached,
					// so that host is queried again if it reappears.
					if (disks == null) {
						disks = getScsiDisks(esxHost);
						if (null != disks) {
							esxScsiDisk.put(esxHost.getUri(),disks);
						}
					}
					List<RecoveryPoint.Snapshot> snapshots = vnajc.getSnapshotsForVolumes(volumes);
					for ( RecoveryPoint.Snapshot snapshot : snapshots ) {
						if ( isLunMounted( snapshot, disks ) ) {
							needRescan.put(esxHost.getUri(),esxHost);
							break;
						}
					}
				}
			}
		}
		return needRescan.values();
	}
	
	/**
	 * Returns the host's SCSI disks, or null when the host, its VMwareHost or the disk list is
	 * absent, and logs the null case. Session and disk-query failures post errors and abort with
	 * VMwareNetAppJobException.
	 */
	private VMwareScsiDisk[] getScsiDisks(EsxHost esxhost) {
		try {
			VMwareScsiDisk[] disks = null;
			if (null != esxhost && null != esxhost.getVMwareHost(vc)) {
				disks = esxhost.getVMwareHost(vc).getScsiDisks();
			}
			if ( null == disks ) {
				String logMsg = String.format("No SCSI disks found for ESX (%s).", null != esxhost && null != esxhost.getName() ? esxhost.getName(): "");
				LogUtil.jobLog(logger, logMsg);
			}
			return disks;
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxhost.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			throw new VMwareNetAppJobException(e);
		} catch (VMwareGetScsiDisksException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxhost.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETISCSI_DISKS, esxhost.getName());
			throw new VMwareNetAppJobException(e);
		}
	}
	
	/**
	 * A snapshot matches only if it is VMFS, mounted and not split, and LocateLunStep.findDisk
	 * finds one of its LUN ids among the disks.
	 */
	private boolean isLunMounted( RecoveryPoint.Snapshot snapshot, VMwareScsiDisk[] disks ) {
		if ( !snapshot.isVmfs() ) return false;
		RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
		if ( mounted != null && !mounted.isSplit() ) {
			for (String id : mounted.getLunIds() ) {
				VMwareScsiDisk disk = LocateLunStep.findDisk(disks,id);
				if ( disk != null ) return true;
			}
		}
		return false;	// no luns
	}

	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		this.vnajc = vnajc;
		vc = VMwareContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), this.getStepID(), statusUpdater, vnajc.getMessageSource());
		int hostCount = 0;
		try {
			if (isRescanNeeded()) {
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				// Pass 0 rescans every candidate host and pass 1 follows at once; from pass 2 on,
				// each pass waits first. With MAX_RETRY at 5 that is at most five passes and three
				// waits. A stop request is checked before each pass.
				for ( int retry = 0; retry < MAX_RETRY && !vnajc.isStopping() ; retry++ ) {
					if ( retry > 1 ) Util.sleep(RETRY_SLEEP);
					if ( retry != 0 ) {
						recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_RESCAN_ESX_STORAGE_FIND));
					}
					Collection<EsxHost> esxHosts = getEsxHostsNeedingRescan( retry == 0 );
					if ( esxHosts.isEmpty() ) {
						LogUtil.jobLog(logger,vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_RESCAN_ESX_STORAGE_NONE));
						break;
					} else if ( esxHosts.size() > hostCount ) {
						hostCount = esxHosts.size();
					}
					recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),LogMessages.INFO_RESCAN_ESX_STORAGE));
					rescanEsxHost(esxHosts);
				}
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(hostCount);
			}
		} finally {
			// Reports the count even when a pass threw.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(hostCount);
		}
	}
}
