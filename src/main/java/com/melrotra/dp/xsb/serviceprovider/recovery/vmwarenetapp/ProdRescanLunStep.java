package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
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
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint.Snapshot;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.VMwareNetAppJobContext.VolumeBacked;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * <p><b>Description: </b> ProdRescanLunStep handles rescanning of LUNs on Product volumes
 *   </p>
 */

@Component("prodrescanLunStep")
@Scope("prototype")
public class ProdRescanLunStep extends VMwareNetAppJobStep {
	private final static Logger logger =
            LoggerFactory.getLogger(ProdRescanLunStep.class);
	private static int MAX_RETRY = 5; // this is the number of times that same host should be attempted for rescan after unsuccessful attempts
	private static int RETRY_SLEEP = 30000; // this is the amount of time in between the rescan retries
	VMwareNetAppJobContext vnajc;
	private VMwareContext vc;
	private JobsessionContext jc;
	private StorageContext sc;

   private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_PROD_RESCANLUN;
	}

	public boolean isProxy(){
		return false;
	}

	/**
	 * isRescanNeeded: Indicates whether a rescan is needed.
	 *
	 * Returns true if there are VMFS datastores or RDMs and a dismounted product volume with LUNs.
	 */
	public boolean isRescanNeeded() {
		// if there are no LUNs, we don't need to rescan.
		Map<String, List<VolumeBacked>> esxVolumeLists = vnajc.getLunVolumeListsByEsxHost(null, null, isProxy(), true);
		if(esxVolumeLists.isEmpty()){
			return false;
		}

		// if there are no VMFS datastores, we don't need to rescan it.
		if(vnajc.hasVmfsDatastoreOrRdm()){
			// Returns true at the first snapshot whose product volume is dismounted and has at
			// least one LUN. A snapshot that throws during this check is skipped rather than
			// failing the step.
			for(Snapshot snapshot : vnajc.getSnapshots()){
				StorageVolume prodVolume = snapshot.getProdVolume(sc);
				// we need to check only RDM and datastore LUNs to rescan, regardless of job type TE/Instant access.
				try{
					if(snapshot.isProdVolumeDismounted() && null!=prodVolume.getLuns() && prodVolume.getLuns().length>0){
						return true;
					}
				} catch(Exception e){
					// Ignore.
				}
			}
		}

		// we don't need to rescan this.
		return false;
	}

	/**
	 * Rescans all given hosts in parallel, one thread per host, and waits for all of them. Hosts
	 * whose VMwareHost cannot be loaded are skipped and are not counted in the returned number.
	 */
	private int rescanEsxHost(Collection<EsxHost> esxHosts){
		List<AsyncRescanEsxHost> rescans = new ArrayList<AsyncRescanEsxHost>();
		for(EsxHost esxhost : esxHosts){
			LogUtil.jobLog(logger, "Rescanning storage on ESX host (" + esxhost.getName() + ").");
			final VMwareHost host = esxhost.getVMwareHost(vc);
			if(null!=host){
				AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(host, false, false);
				rescans.add(rescan);
			} else {
				LogUtil.jobLogWarn(logger, "Skipping rescan storage on ESX host (" + esxhost.getName() + "). Host information not loaded.");
			}
		}

		// Spawn threads and wait...
		List<Thread> threads = new ArrayList<Thread>(rescans.size());
		for (AsyncRescanEsxHost  rescan : rescans) {
	      Thread thread = new Thread(rescan);
	      thread.start();
	      threads.add(thread);
		}

		// Wait for each thread to finish.
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Ignore - we'll check for failures individually when we throw the exception, if any.
			}
		}

		// Check the results.
		for (AsyncRescanEsxHost  rescan : rescans) {
			final String esxName = rescan.getName();
			try {
				rescan.throwException();
			} catch (VMwareCreateSessionException e) {
		        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
		    			LogMessages.ERROR_LOCATESTORAGE_RESCAN,
		    			esxName, e.getClass().getSimpleName());
		        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());

		        throw new VMwareNetAppJobException(e);
			} catch (VMwareRescanStorageException e) {
		        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
		    			LogMessages.ERROR_LOCATESTORAGE_RESCAN,
		    			esxName, e.getClass().getSimpleName());
		        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RESCANSTORAGE, esxName);

		        throw new VMwareNetAppJobException(e);
			} catch (VMwareRefreshStorageException e) {
				// Ignore
			}
		}

		return rescans.size();
	}

	/**
	 * getEsxHostsNeedingRescan
	 *
	 * Returns every ESX host (including cluster members) when isAll is set, otherwise only the
	 * hosts on which a LUN of a dismounted product volume is still visible.
	 */
	private Collection<EsxHost> getEsxHostsNeedingRescan(boolean isAll){
		Map<String, EsxHost> needRescan = new HashMap<String, EsxHost>();
		Map<String, VMwareScsiDisk[]> esxScsiDisk = new HashMap<String, VMwareScsiDisk[]>();

		// Iterate by ESX host with LUN-backed volumes, and determine what ESX hosts we need to rescan.
		// The primary ESX host and all hosts of its cluster are considered.
		Map<String, List<VolumeBacked>> esxVolumeLists = vnajc.getLunVolumeListsByEsxHost(null, null, isProxy(), true);
		for(Entry<String, List<VolumeBacked>> esxVolumeList : esxVolumeLists.entrySet()){
			List<EsxHost> esxHosts = new ArrayList<EsxHost>();
			EsxHost primaryHost = vnajc.getEsxHost(esxVolumeList.getKey());
			esxHosts.add(primaryHost);
			for (String clusterUri : primaryHost.getClusterHostUris()){
				EsxHost clusterHost = vnajc.getEsxHost(clusterUri);
				if (clusterHost == null) continue;
				esxHosts.add(clusterHost);
			}
			
			List<VolumeBacked> volumes = esxVolumeList.getValue();
			for(EsxHost esxHost : esxHosts){
				// Hosts are keyed by URI, so a host that appears under several primary hosts or
				// clusters is evaluated and rescanned only once per pass.
				if(needRescan.containsKey(esxHost.getUri())){
					continue;
				}
				if(isAll){
					// Rescan ALL ESX hosts.
					needRescan.put(esxHost.getUri(), esxHost);
				} else {
					// First check if the LUN/Storage exists on the esxhost..
					VMwareScsiDisk[] disks = esxScsiDisk.get(esxHost.getUri());
					// SCSI disks are read at most once per host per pass. A failure to read them
					// aborts the step through getScsiDisks.
					if(disks==null){
						disks = getScsiDisks(esxHost);
						esxScsiDisk.put(esxHost.getUri(), disks);
					}
					// verifies if the LUNs associated with the server are mounted in esxHost
					List<Snapshot> snapshots = vnajc.getSnapshotsForVolumes(volumes);
					for(Snapshot snapshot : snapshots){
						// One visible LUN from any snapshot is enough to mark the host for rescan.
						if(isLunMounted(snapshot, disks)){
							needRescan.put(esxHost.getUri(), esxHost);
							// break here if LUN is found.
							break;
						}
					}
				}
				
			}
		}
		return needRescan.values();
	}

	private VMwareScsiDisk[] getScsiDisks(EsxHost esxhost) {
		final VMwareHost host;
		try {
			host = esxhost.getVMwareHost(vc);
			return host.getScsiDisks();
		} catch (VMwareCreateSessionException e) {
	        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
	    			LogMessages.ERROR_LOCATESTORAGE_RESCAN,
	    			esxhost.getName(), e.getClass().getSimpleName());
	        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());


	        throw new VMwareNetAppJobException(e);
		} catch (VMwareGetScsiDisksException e) {
	        recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
	    			LogMessages.ERROR_LOCATESTORAGE_RESCAN,
	    			esxhost.getName(), e.getClass().getSimpleName());
	        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETISCSI_DISKS, esxhost.getName());

	        throw new VMwareNetAppJobException(e);
		} 
	}

	/**
	 * Returns true only for a VMFS snapshot whose product volume is dismounted and has a LUN that
	 * findDisk locates among the host's disks.
	 */
	private boolean isLunMounted(Snapshot snapshot, VMwareScsiDisk[] disks){
		if(!snapshot.isVmfs()){
			return false;
		}
		
		StorageVolume prodVolume = snapshot.getProdVolume(sc);
		try {
			StorageLun[] luns =  prodVolume.getLuns();
			if(!(snapshot.isProdVolumeDismounted() && null!=luns && luns.length>0)){
				return false;
			}
			//checking each lun which the current RDM content may be owned by.
			for (StorageLun lun:luns){
				VMwareScsiDisk disk = LocateLunStep.findDisk(disks, lun.getLunId());
				if(disk!=null)
					return true;
			}
			return false;
		} catch (Exception e) {
		// 	Well, the LUN does not appear...we'll persist on and consider that a good thing.
			return false;
		}
	}

	@Override
	public void run(JobsessionContext pjc, VMwareNetAppJobContext pvnajc, RecoveryStatusUpdater psu) {
		this.vnajc = pvnajc;
		this.jc = pjc;
		this.vc = VMwareContext.get(jc);
		this.sc = StorageContext.get(jc);
      recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(pvnajc.getStatusStyle(), getStepID(), psu, pvnajc.getMessageSource());

		int hostCount = 0;
		
		try
		{
			if(!isRescanNeeded())
			{
				return;
			}
	
	      recoveryStepStatusMsgMgr.BeginStepStatusMessage();
	      
			// The loop also stops between passes once the job is stopping. A pass that has already
			// started still runs its rescans to the end.
			for(int retry = 0 ; retry < MAX_RETRY && !vnajc.isStopping() ; retry++)
			{
				// we will do a short sleep after unsuccessful attempts greater than 1 as 1st retry is done immediately without sleep.
				if(retry > 1)
	         {
					Util.sleep(RETRY_SLEEP); 
	         }
	
	
				if(retry != 0)
	         {
					recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
			    			LogMessages.INFO_RESCAN_ESX_STORAGE_FIND));
	         }
					
				// The first pass (retry 0) rescans every host that sees the LUN-backed volumes,
				// with cluster members included. Later passes rescan only hosts where a LUN of a
				// dismounted product volume is still visible, so the loop ends early once no such
				// host remains.
				Collection<EsxHost> esxHosts = getEsxHostsNeedingRescan(retry == 0);
				
				if(esxHosts.isEmpty())
				{
					LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
			    			LogMessages.INFO_RESCAN_ESX_STORAGE_NONE));
					break;
				}
				else
				{
					// hostCount keeps the largest number of hosts seen in any single pass, not a
					// sum across passes, and that number is what gets reported at the end.
					if(esxHosts.size() > hostCount)
					{
						hostCount = esxHosts.size();
					}
				}
				recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(),
		    			LogMessages.INFO_RESCAN_ESX_STORAGE));
	
				rescanEsxHost(esxHosts);
	
				// this va will be set only for testing revert jobs.
				// this will bypass all the retries and will ensure 1st pass always
				// this is required because our tests don't always have the luns attached to ESX.
				boolean testing = vnajc.isDebugRevertTesting();
		       if(testing){
		    	   // Reset so we break at the end.  Break now if the rescan finished.
		    	   retry = MAX_RETRY - 1; // reset to last iteration of loop
		       }
			}
	
	      recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(hostCount);
		}
		finally
		{
         // This runs on every exit, including the early return when no rescan is needed (with
         // hostCount 0) and on exceptions. The End message above is posted only after the loop
         // finishes normally.
         recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(hostCount);
		}
	}
	

}
