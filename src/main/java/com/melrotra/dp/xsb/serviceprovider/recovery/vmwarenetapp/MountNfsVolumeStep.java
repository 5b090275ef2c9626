/*
 * Mounts the cloned snapshot volumes that a VMware/NetApp recovery job needs and records where
 * each one can be reached. run walks the job context's NFS volume lists grouped by host and skips
 * volumes whose dependencies already failed. For each snapshot that has no NFS path yet, it calls
 * mount for NFS volumes or mountCifs for CIFS volumes. Both helpers write paths and share names to
 * the snapshot's Mounted state, which run then reads back to collect the target storage server's
 * interface IPs. On storage errors the helpers post messages and mark the snapshot's dependency
 * failed. run must set the three instance fields before either helper is used.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeMounter;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("mountNfsVolumeStep")
@Scope("prototype")
public class MountNfsVolumeStep extends VMwareNetAppJobStep {
	private static final Logger logger = LoggerFactory
			.getLogger(MountNfsVolumeStep.class);
	/**
	 * Set by run; the helpers use it to mark a snapshot's dependency as failed.
	 */
	private VMwareNetAppJobContext vnajc;
	private StorageContext sc;
	private RecoveryStepStatusMsgMgr	recoveryStepStatusMsgMgr;


	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_MOUNTNFSVOLUME;
	}

	/**
	 * Returns true if the clone already has an NFS path or is mounted now; returns false after
	 * reporting a storage error.
	 */
	private boolean mount(Host host, RecoveryPoint.Snapshot snapshot) {
		RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
		String nfsPath = "";
		StorageVolume volume = mounted.getVolumeClone(sc);
		
		
		
		try {
			// An existing NFS path means an earlier mount, so the method returns without mounting
			// again.
			if (mounted.getNfsPath() != null) {
				LogUtil.jobLog(logger, "Volume (" + volume.getName()
						+ ") already mounted to NFS path ("
						+ mounted.getNfsPath() + ").");
				return true;
			}
			// The returned path is stored on Mounted, and run reads it back from there after this
			// method returns true.
			nfsPath = volume.mount(null);
			recoveryStepStatusMsgMgr.LogStepProgressMessage("Mounting volume (" + volume.getName()
					+ ") to NFS path (" + nfsPath + ")");
			mounted.setNfsPath(nfsPath);
			return true;
		} catch (StorageConnectionException e) {
			// Posts the step error, then the underlying session error naming the storage. Marking
			// the dependency failed lets later work skip this snapshot.
			recoveryStepStatusMsgMgr.PostErrorMessage(true,true,e,LogMessages.ERROR_MOUNTNFSVOLUME, volume.getName(), e.getClass().getSimpleName());
	        recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true,e,LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
		} catch (StorageVolumeMountException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true,true,e,LogMessages.ERROR_MOUNTNFSVOLUME, volume.getName(), e.getClass().getSimpleName());
	          recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true,e,LogMessages.ERROR_NETAPP_MOUNT_VOLUME, volume.getName());
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
		}
		return false;
	}



	/**
	 * Returns the clone name unchanged, or null for null, so the CIFS share gets the same name as
	 * the volume clone.
	 */
	public String getTargetCIFSsharename(String cloneName )
	{
		if (cloneName != null) {
			return cloneName;
		}
		return null;
	}
	
	/**
	 * Re-reads the volume by id from the target's storage server. Returns null when there is no
	 * target or server, or when the lookup throws; these failures are only logged at info level
	 * and never propagated.
	 */
	private StorageVolume getUpdatedVolume(RecoveryPoint.Snapshot snapshot,StorageVolume volume)
	{
		String Status;
		StorageVolume updatedVolume=null;
		RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
		try {
			StorageServer server = null != target ?  target.getStorageServer(sc) : null;
			// Refresh the volume information from the storage server.
			if (null != server) {
				updatedVolume=server.getVolume(volume.getId());
			}
		} catch (StorageConnectionException e) {
			Status = String.format("Get updated Volume (%s) failed. StorageConnectionException",(null != volume.getName() ? volume.getName() : "null"));
			logger.info(Status);
		} catch (StorageVolumeGetException e) {
			Status = String.format("Get updated Volume (%s) failed. StorageVolumeGetException",(null != volume.getName() ? volume.getName() : "null"));
			logger.info(Status);
		} catch (StorageVolumeNotFoundException e) {
			Status = String.format("Get updated Volume (%s) failed. StorageVolumeNotFoundException",(null != volume.getName() ? volume.getName() : "null"));
			logger.info(Status);

		} 
		
		return updatedVolume;
	}
	
	/**
	 * Makes sure the clone is NFS-mounted, then creates a CIFS share with the volume mounter.
	 * Returns true even when the mounter reports no share, in which case run's share check skips
	 * the IP lookup.
	 */
	private boolean mountCifs(Host host, RecoveryPoint.Snapshot snapshot,VMwareNetAppJobContext.VolumeBacked volumeBacked) {
		RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
		StorageVolume volume = mounted.getVolumeClone(sc);
		// CIFS Related variables;
		String	cifsShare =null;
		String Status="";
	
		

		
		cifsShare = this.getTargetCIFSsharename(volume.getName());
		Status=String.format("Mounting volume (%s) CIFS share (%s)",(null != volume.getName() ? volume.getName() : ""),(null != cifsShare ? cifsShare :""));
		recoveryStepStatusMsgMgr.LogStepProgressMessage(Status);

		try {
			// An existing share name means the share was created earlier, so nothing is touched.
			if (mounted.getCifsShare() != null) {
				Status=String.format("Volume (%s) CIFS share (%s) already mounted.",(null != volume.getName() ? volume.getName() : ""),(null != mounted.getCifsShare() ? mounted.getCifsShare() : ""));
				LogUtil.jobLog(logger, Status);
				return true;
			}
			
			// The volume clone may not be mounted yet; mount it and refresh the volume.
			String nfsPath = mounted.getNfsPath();
			if (null == nfsPath) {
				Status=String.format("Mounting volume (%s).",(null != volume.getName() ? volume.getName() : ""));
				logger.info(Status);
				nfsPath = volume.mount(null);
				mounted.setNfsPath(nfsPath);
				Status=String.format("Mounted volume (%s) to path (%s).",(null != volume.getName() ? volume.getName() : ""),(null != nfsPath ? nfsPath : ""));
				logger.info(Status);
				// After mounting, the share is built from the server's fresh copy of the volume if
				// the refresh succeeds; otherwise it uses the original clone object.
				StorageVolume updatedVolume = this.getUpdatedVolume(snapshot,volume);
				if(null!= updatedVolume)
				{
					volume=updatedVolume;
				}
			}
			
			
			StorageVolumeMounter volumeMounter;
			// Fixed share settings for recovery: continuous availability on, encryption,
			// access-based enumeration and branch cache off, manual offline availability.
			volumeMounter = volume.getVolumeMounter();
			volumeMounter.setCifsShareName(cifsShare);
			volumeMounter.setCifsDescription("Recovery CIFS share");
			volumeMounter.setCifsAccessBasedEnumeraion(false);
			volumeMounter.setCifsBranchCacheEnabled(false);
			volumeMounter.setCifsContinousAvailbility(true);
			volumeMounter.setCifsProtocolEncryption(false);
			volumeMounter.setCifsOfflineAvailability(StorageVolumeMounter.CifsOfflineAvailability.MANUAL);

			volumeMounter.mount();
			
			// If a CIFS share was added, update the mounted state with its values.
			String mountedCifsShare = volumeMounter.getMountedCifsShare();
			// A null result leaves Mounted without a share name, so run later skips the IP lookup
			// for this snapshot.
			if ( mountedCifsShare != null) {
				mounted.setCifsShare(cifsShare);
				mounted.setCifsPath(mountedCifsShare);
				Status=String.format("Mounted volume (%s) CIFS share (%s) to path (%s).",(null != volume.getName() ? volume.getName() : ""),(null != cifsShare ? cifsShare : ""),(null != mountedCifsShare ? mountedCifsShare : ""));
				LogUtil.jobLog(logger, Status);
				
				// Log the path to use if this is an internal qtree path
				if (volumeBacked instanceof RawVolume) {
					RawVolume rawVolume = (RawVolume)volumeBacked;
					String qTreeExtPath = rawVolume.getQTreePathIfPresent();
					if (null != qTreeExtPath) {
						String szMsg = String.format("Detected QTree path (%s). Adjusting CIFS path to use for recovery from (%s) to (%s).",qTreeExtPath,(null != mountedCifsShare ? mountedCifsShare : ""),(null != mountedCifsShare ? mountedCifsShare + qTreeExtPath :""));
						LogUtil.jobLog(logger, szMsg);
					}
				}
			}
			

			return true;

		} catch (StorageConnectionException e) {
			// Same two-message reporting and dependency marking as in mount, but with the share
			// error ID.
			recoveryStepStatusMsgMgr.PostErrorMessage(true,true,e,LogMessages.ERROR_MOUNTVOLUMESHARE, volume.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true,e,LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));
		} catch (StorageVolumeMountException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true,true,e,LogMessages.ERROR_MOUNTVOLUMESHARE, volume.getName(), e.getClass().getSimpleName());
            recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,true,e,LogMessages.ERROR_NETAPP_MOUNT_VOLUME, volume.getName());
			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(e));

		}
		return false;
	}



	/**
	 * Sets up the fields and message manager, mounts what is missing, then stores the target
	 * interface IPs on each reachable snapshot.
	 */
	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc,
			RecoveryStatusUpdater statusUpdater) {
		this.vnajc = vnajc;
		this.sc = StorageContext.get(jc);
		this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),this.getStepID(), statusUpdater,vnajc.getMessageSource());
		// Counts only snapshots mounted during this run; snapshots that were already mounted are
		// not counted.
		int volumes=0;
		try {


			// With no NFS datastore or volume the loop is skipped, but the finally block still
			// reports a count of 0.
			if (vnajc.hasNfsDatastore() || vnajc.hasNfsVolume()) {
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
				Map<String, List<VMwareNetAppJobContext.VolumeBacked>> hostVolumeLists = vnajc.getNfsVolumeListsByHost();
				for (Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> hostVolumeList : hostVolumeLists.entrySet()) {
					Host host = vnajc.getHost(hostVolumeList.getKey());
					for (VMwareNetAppJobContext.VolumeBacked volume : hostVolumeList.getValue()) {
						if (vnajc.isDependencyFailed(volume)) {
							continue;
						}
						for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(vnajc).values()) {
							String nfsPath = snapshot.getMounted().getNfsPath();
							String cifsShare = snapshot.getMounted().getCifsShare();
							String cifsPath = snapshot.getMounted().getCifsPath();

							// Only snapshots with no NFS path are mounted here. A CIFS volume that
							// has an NFS path but no share is not retried and gets no IPs.
							if (nfsPath == null) {
								boolean mounted;
								if (volume.isCifsVolume()) {
									mounted = mountCifs(host, snapshot, volume);
								} else {
									mounted = mount(host, snapshot);
								}
								if (mounted) {
									volumes++;
									// Re-read after mounting, because the helpers store their
									// results only on Mounted.
									nfsPath = snapshot.getMounted().getNfsPath();
									cifsShare = snapshot.getMounted().getCifsShare();
									cifsPath = snapshot.getMounted().getCifsPath();
								}

							}
							// IPs are gathered only when the snapshot is reachable: it needs an
							// NFS path, and for CIFS volumes a share as well.
							if (null != nfsPath && (null != cifsShare ||!  volume.isCifsVolume())) {
								String Status= "";
								String SubStatus = "";
								String shareType = "NFS";
								
								String storageServerKey = null;
								RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
								if (volume.isCifsVolume()) {
									shareType = "CIFS";
									// Falls back to the NFS path when no CIFS path was recorded.
									SubStatus = String.format("CIFS share (%s) on path (%s)", cifsShare, (null != cifsPath ? cifsPath : nfsPath));
								}
								else
								{
									shareType = "NFS";
									SubStatus = String.format("NFS path (%s)", nfsPath);
								}

								if (null != target) {
									storageServerKey = target.getStorageServerKey();
								}
								if (null != storageServerKey) {
									Collection<StorageNetInterface> nisNfs = sc.getStorageNfsNetInterface(storageServerKey, null);
									// Both interface sets are fetched, but only the one matching
									// the share type is used.
									Collection<StorageNetInterface> nisCifs = sc.getStorageCifsNetInterface(storageServerKey, null);
									// only use the nis that corresponds with the share type (CIFS vs NFS).
									Collection<StorageNetInterface> nis = nisNfs;
									if (volume.isCifsVolume()) {
										nis = nisCifs;
									}
									List<String> nfsServerIps = new ArrayList<String>();
									for (StorageNetInterface ni : nis) {
										// Interfaces without an IP are skipped. The list is stored
										// even when empty, and an empty list triggers the warning
										// below.
										if (null != ni.getIpAddress()) {
											nfsServerIps.add(ni.getIpAddress());
											Status = String.format(
													"Target %s IP Address (%s) found for %s.", shareType,ni.getIpAddress(),SubStatus);
											LogUtil.jobLog(logger, Status);
										}
									}
									snapshot.getMounted().setNfsServerIPs(nfsServerIps);
									if (nfsServerIps.size() < 1) {
										Status = String
												.format("No target %s IP Address found for %s.", shareType,SubStatus);
										LogUtil.jobLogWarn(logger, Status);
									}
								} else {
									Status = String
											.format("No target %s IP Address found for %s. Missing storage server key.",shareType,SubStatus);
									LogUtil.jobLogWarn(logger, Status);
								}
							}
						}
					}
				}
				// Only reached on the normal path; the finally call runs on every exit, including
				// exceptions.
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumes);
			}
		}
		finally
		{
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumes);
		}

	}
}
