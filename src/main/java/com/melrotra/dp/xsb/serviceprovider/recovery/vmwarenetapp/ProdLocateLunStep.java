/*
 * Finds, on the ESX hosts that serve the next VMFS group, the SCSI disks that match each LUN of
 * that group's production volumes, and records the matching disk names on the snapshots. run picks
 * the group and makes up to MAX_RETRY passes. Each pass calls locate() to build a per-host
 * LocateResult map. If any host is short of LUNs, the first pass adds iSCSI targets, and every
 * such pass then rescans the incomplete hosts in parallel. The private methods share the fields
 * that run sets, so run must be called first. Failures are posted through recoveryStepStatusMsgMgr
 * and routed through setEsxHostFailed.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageHost;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunGetException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareScsiDisk;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareAddIscsiTargetException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetInitiatorsException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetScsiDisksException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRefreshStorageException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRescanStorageException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.StorageMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each bean lookup a new instance, so the per-run fields below are not
 * shared between job runs.
 */
@Component("prodlocateLunStep")
@Scope("prototype")
public class ProdLocateLunStep extends VMwareNetAppJobStep {
	private static final Logger logger = LoggerFactory
			.getLogger(ProdLocateLunStep.class);

	/**
	 * The job context, storage context and VMware context are assigned at the start of run and
	 * read by every private method.
	 */
	private VMwareNetAppJobContext vnajc;

	private StorageContext sc;

	private VMwareContext vc;

	/**
	 * Assigned only when isPrimary is true; otherwise it stays null and is passed as null to
	 * getLunVolumeListsByEsxHost.
	 */
	private VmfsGroup vmfsGroup;

	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	/**
	 * Caps the number of locate/rescan passes in run.
	 */
	private static final int MAX_RETRY = 3;

	public ProdLocateLunStep() {
		super();
	}

	/****************************************************************************************************
	 * VMwareNetAppJobStep Overrides
	 ****************************************************************************************************/
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_PROD_LOCATELUN;
	}

	/**
	 * Controls whether getLunVolumeListsByEsxHost and getLunEsxHosts work in proxy mode; it
	 * mirrors the context's isLDIV flag.
	 */
	public boolean isProxy() {
		return vnajc.isLDIV();
	}

	public boolean isPrimary() {
		return true;
	}

	/**
	 * When this is false, cluster hosts are visited only if EsxHost.isRequired accepts them.
	 */
	public boolean isCluster() {
		return !vnajc.isDelayedClusterRescan();
	}

	/**
	 * Since VMwareNetAppJobException is thrown without a throws clause, it is unchecked. When
	 * isPrimary is true, the exception propagates and ends the step. Otherwise the host is removed
	 * from its primary host's cluster list and the task is marked PARTIAL, so the remaining hosts
	 * carry on. A null host only sets the status.
	 */
	private void setEsxHostFailed(EsxHost esxHost, VMwareNetAppJobException e) {
		if (isPrimary()) {
			throw e;
		} else {
			if (null != esxHost) {
				EsxHost primaryHost = vnajc.getEsxHostbyClusterEsxHost(esxHost);
				if (null != primaryHost) {
					primaryHost.removeClusterHost(esxHost);
				}
			}
			vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
		}
	}

	/**
	 * Returns the first disk whose isMatch accepts the id, or null when no disk matches or the
	 * array is empty.
	 */
	public static VMwareScsiDisk findDisk(VMwareScsiDisk[] disks, String id) {
		for (VMwareScsiDisk disk : disks) {
			if (disk.isMatch(id)) {
				return disk;
			}
		}
		return null;
	}

	/**
	 * Builds one host's LocateResult. The SCSI disk list is loaded once and then matched against
	 * every LUN ID of every eligible snapshot. Disk names found are added to the snapshot. On an
	 * exception the partial counts gathered so far are still returned.
	 */
	private LocateResult locate(EsxHost esxHost,
			List<VMwareNetAppJobContext.VolumeBacked> volumes) {
		LocateResult lr = new LocateResult();
		String esxName = "";
		// curVolume and curSnapshot track the item being processed, so the catch blocks can name
		// the volume and mark the right snapshot as failed.
		StorageVolume curVolume = null;
		RecoveryPoint.Snapshot curSnapshot = null;
		try {
			esxName = esxHost.getName();
			VMwareScsiDisk[] disks = esxHost.getVMwareHost(vc).getScsiDisks();
			List<RecoveryPoint.Snapshot> snapshots = vnajc.getSnapshotsForVolumes(volumes);
			for (RecoveryPoint.Snapshot snapshot : snapshots) {
				curSnapshot = snapshot;
				if (!snapshot.isVmfs()) {
					continue;
				}
				StorageVolume volume = snapshot.getProdVolume(sc);
				curVolume = volume;
				// Snapshots whose production volume is dismounted, or whose dependency already
				// failed, are neither counted nor searched. A snapshot marked failed by an earlier
				// storage error is therefore skipped on later passes.
				if (snapshot.isProdVolumeDismounted()
						|| vnajc.isDependencyFailed(snapshot)) {
					continue;
				}
				StorageLun luns[] = volume.getLuns();
				// The set counts a LUN ID only once. For example, LUN IDs A, A, B add 2 to
				// objects; if only A matches, located is 1 and the host is incomplete.
				Set<String> ids = new HashSet<String>();
				for (StorageLun lun : luns) {
					ids.add(lun.getLunId());
				}
				lr.setObjects(lr.getObjects() + ids.size());
				// The server and the storage host are used only as arguments to the log messages
				// below.
				StorageServer server = sc.getStorageServer(volume.getStorageServerKey());
				StorageHost host = esxHost.getStorageHost(sc,
						volume.getStorageServerKey(), volume.getServerGroupKey());

				for (String id : ids) {
					String logMsg = String
							.format("Locating storage device with ID (%s) on ESX (%s).",
									null != id ? id : "null",
									null != esxName ? esxName : "null");
					LogUtil.jobLog(logger, logMsg);
					VMwareScsiDisk disk = findDisk(disks, id);
					if (null != disk) {
						LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(
								XSBEnv.getLogLocale(),
								StorageMessage.get(LogMessages.INFO_LOCATESTORAGE_LOCATELUN, volume),
								new Object[] { id, volume.getName(),
										server.getName(), host.getName(),
										esxName }));
						lr.setLocated(lr.getLocated() + 1);
						snapshot.addDiskName(disk.getName());
						snapshot.addDiskDeviceName(disk.getDeviceName());
					} else {
						LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(
								XSBEnv.getLogLocale(),
								StorageMessage.get(LogMessages.ERROR_LOCATESTORAGE_LOCATELUN, volume),
								new Object[] { id, volume.getName(),
										server.getName(), host.getName(),
										esxName }));
					}
				}
			}
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOCATESTORAGE_LOAD, esxName, e.getClass()
							.getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		} catch (StorageConnectionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_MAPLUN, null != curVolume ? curVolume.getName() : "",
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName());
			if (null != curSnapshot) {
				vnajc.setDependencyFailed(curSnapshot,
						new VMwareNetAppJobException(e));
			}
		} catch (StorageLunGetException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_MAPLUN, null != curVolume ? curVolume.getName() : "",
					e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_NETAPP_GETLUN,
					null != curVolume ? curVolume.getName() : "");
			if (null != curSnapshot) {
				vnajc.setDependencyFailed(curSnapshot,
						new VMwareNetAppJobException(e));
			}
		} catch (VMwareGetScsiDisksException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOCATESTORAGE_LOAD, esxName, e.getClass()
							.getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_GETISCSI_DISKS, esxName);
			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		}
		return lr;
	}

	/**
	 * Returns the results keyed by host name. Results for primary hosts are included only when
	 * isPrimary is true. Cluster hosts are included when they resolve to a host and either
	 * isCluster is true or isRequired accepts them. A name reached under several primary hosts
	 * keeps only its last result, which covers only that entry's volumes.
	 */
	private Map<String, LocateResult> locate() {
		Map<String, LocateResult> map = new HashMap<String, ProdLocateLunStep.LocateResult>();
		Map<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeLists = vnajc
				.getLunVolumeListsByEsxHost(vmfsGroup, null, isProxy(), true);
		for (Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeList : esxVolumeLists
				.entrySet()) {
			EsxHost esxHost = vnajc.getEsxHost(esxVolumeList.getKey());
			if (isPrimary()) {
				map.put(esxHost.getName(),
						locate(esxHost, esxVolumeList.getValue()));
			}
			for (String clusterHostUri : esxHost.getClusterHostUris()) {
				EsxHost clusterHost = vnajc.getEsxHost(clusterHostUri);
				if (clusterHost == null) continue;
				if (!isCluster() && !clusterHost.isRequired(vnajc, vc, true)) {
					continue;
				}
				map.put(clusterHost.getName(),
						locate(clusterHost, esxVolumeList.getValue()));
			}
		}
		return map;
	}

	/**
	 * Adds dynamic (send-targets) iSCSI addresses for one storage server to the host's used
	 * initiator. A host with no used initiator for that key is skipped without error.
	 */
	private void addIscsiTarget(EsxHost esxHost, String key,
			List<StorageNetInterface> netAppIscsiInterfaces) {
		String esxName = esxHost.getName();
		String initiatorUsed = esxHost.getUsedIscsiInitiator(key);
		if (null == initiatorUsed) {
			return; // no ISCSI hardware initiator used
		}
		// The array holds the addresses passed to the host. targetAddress joins them only for
		// messages, e.g. interfaces a and b give "a, b". An empty list gives an empty array and a
		// null text.
		String[] targetAddresses = new String[netAppIscsiInterfaces.size()];
		String targetAddress = null;
		for (int i = 0; i < netAppIscsiInterfaces.size(); i++) {
			targetAddresses[i] = netAppIscsiInterfaces.get(i).getIpAddress();
			if (null == targetAddress) {
				targetAddress = targetAddresses[i];
			} else {
				targetAddress += ", ";
				targetAddress += targetAddresses[i];
			}
		}
		try {
			esxHost.getVMwareHost(vc).addIscsiTarget(initiatorUsed,
					targetAddresses);
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOCATESTORAGE_ADDTARGET, targetAddress, esxName,
					initiatorUsed, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		} catch (VMwareGetInitiatorsException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOCATESTORAGE_ADDTARGET, targetAddress, esxName,
					initiatorUsed, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_GETISCSI_INITIATORS, esxName);
			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		} catch (VMwareAddIscsiTargetException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOCATESTORAGE_ADDTARGET, targetAddress, esxName,
					initiatorUsed, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_ADD_ISCSI_TARGET, targetAddress, esxName,
					initiatorUsed); // print targets
			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		}
	}

	/**
	 * Adds each static target in turn and records it on the EsxHost only after the host call
	 * succeeds. The first failure stops the remaining targets, and address and iqn then name the
	 * target that failed.
	 */
	private void addStaticIscsiTarget(EsxHost esxHost, String storageServerKey,
			Collection<IscsiTarget> iscsiTargets) {
		String esxName = esxHost.getName();
		String initiatorUsed = esxHost.getUsedIscsiInitiator(storageServerKey);
		if (null == initiatorUsed) {
			return; // no ISCSI hardware initiator used
		}
		String address = null;
		String iqn = null;
		try {
			for (IscsiTarget iscsiTarget : iscsiTargets) {
				address = iscsiTarget.getAddress();
				iqn = iscsiTarget.getIqn();
				esxHost.getVMwareHost(vc).addStaticIscsiTarget(initiatorUsed,
						address, iqn);
				esxHost.addStaticIscsiTarget(storageServerKey, iscsiTarget);
			}
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOCATESTORAGE_ADDSTATICTARGET, address, iqn, esxName,
					initiatorUsed, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		} catch (VMwareGetInitiatorsException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOCATESTORAGE_ADDSTATICTARGET, address, iqn, esxName,
					initiatorUsed, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, 
					LogMessages.ERROR_VMWARE_GETISCSI_INITIATORS, esxName);
			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		} catch (VMwareAddIscsiTargetException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOCATESTORAGE_ADDSTATICTARGET, address, iqn, esxName,
					initiatorUsed, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
					LogMessages.ERROR_VMWARE_ADD_STATIC_ISCSI_TARGET, address, iqn,
					esxName, initiatorUsed);
			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		}
	}

	/**
	 * Picks the primary and cluster hosts with the same rules as locate(). It then handles each
	 * storage server key found in either the interface map or the private-target map.
	 */
	private void addIscsiTarget() {
		Map<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeLists = vnajc
				.getLunVolumeListsByEsxHost(vmfsGroup, null, isProxy(), true);
		for (Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeList : esxVolumeLists
				.entrySet()) {
			List<EsxHost> esxHosts = new ArrayList<EsxHost>();
			EsxHost primaryHost = vnajc.getEsxHost(esxVolumeList.getKey());
			if (isPrimary()) {
				esxHosts.add(primaryHost);
			}
			for (String clusterHostUri : primaryHost.getClusterHostUris()) {
				EsxHost clusterHost = vnajc.getEsxHost(clusterHostUri);
				if (clusterHost == null) continue;
				if (!isCluster()
						&& !clusterHost.isRequired(vnajc, vc, true)) {
					continue;
				}
				esxHosts.add(clusterHost);
			}
			Map<String, Collection<StorageNetInterface>> volIscsiInts = vnajc
					.getStorageIscsiInterfacesForVolumes(sc,
							esxVolumeList.getValue());
			Map<String, Map<String, IscsiTarget>> iscsiTargets = vnajc
					.getPrivateIscsiTargetsForVolumes(sc,
							esxVolumeList.getValue());
			Set<String> storageServerKeys = new HashSet<String>();
			storageServerKeys.addAll(volIscsiInts.keySet());
			storageServerKeys.addAll(iscsiTargets.keySet());
			// A key with private targets gets only static targets. The continue skips the dynamic
			// addresses for that key. A key that reaches the code below therefore came from
			// volIscsiInts.
			for (String storageServerKey : storageServerKeys) {
				Map<String, IscsiTarget> map = iscsiTargets
						.get(storageServerKey);
				if (null != map) {
					for (EsxHost esxHost : esxHosts) {
						addStaticIscsiTarget(esxHost, storageServerKey,
								map.values());
					}
					continue;
				}
				Collection<StorageNetInterface> iscsiInterfaces = volIscsiInts
						.get(storageServerKey);
				// Copies the interface collection into a list so the per-host call can index it.
				List<StorageNetInterface> list = new ArrayList<StorageNetInterface>(
						volIscsiInts.get(storageServerKey).size());
				for (StorageNetInterface netAppIscsiInterface : iscsiInterfaces) {
					list.add(netAppIscsiInterface);
				}
				for (EsxHost esxHost : esxHosts) {
					addIscsiTarget(esxHost, storageServerKey, list);
				}
			}
		}
	}

	/**
	 * objects counts the distinct LUN IDs expected on a host, and located counts those matched
	 * there.
	 */
	private static class LocateResult {
		private int objects;
		private int located;

		public boolean isLocated() {
			return objects == located;
		}

		/**
		 * Returns true only when every host is complete; an empty map also counts as located.
		 */
		public static boolean isLocated(Map<String, LocateResult> map) {
			for (LocateResult lr : map.values()) {
				if (!lr.isLocated()) {
					return false;
				}
			}
			return true;
		}

		/**
		 * When all hosts are complete, returns the highest located count; otherwise returns the
		 * lowest. For example, counts 3 and 1 with a host incomplete give 1, while 2 and 4 with
		 * all complete give 4. An empty map gives 0.
		 */
		public static int getLocatedCount(Map<String, LocateResult> map) {
			boolean isLocated = isLocated(map);
			int located;
			if (isLocated) {
				located = 0; // min value
			} else {
				located = 999999; // max value
			}
			for (LocateResult lr : map.values()) {
				if ((isLocated && located < lr.getLocated())
						|| (!isLocated && located > lr.getLocated())) {
					located = lr.getLocated();
				}
			}
			return located;
		}

		public int getObjects() {
			return objects;
		}

		public void setObjects(int objects) {
			this.objects = objects;
		}

		public int getLocated() {
			return located;
		}

		public void setLocated(int located) {
			this.located = located;
		}
	}

	/**
	 * Rescans every LUN host that lacks a complete result, including hosts absent from the map.
	 */
	private void rescanEsxHost(Map<String, LocateResult> lrMap) {
		List<AsyncRescanEsxHost> rescans = new ArrayList<AsyncRescanEsxHost>();
		for (EsxHost esxhost : vnajc.getLunEsxHosts(isPrimary(), isCluster(),
				isPrimary(), isProxy(), true, vmfsGroup, vc)) {
			LocateResult lr = lrMap.get(esxhost.getName());
			if (null != lr && lr.isLocated()) {
				continue;
			}
			AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(esxhost,
					esxhost.getVMwareHost(vc), false, false);

			rescans.add(rescan);
		}

		// The progress message is logged even when no host needs a rescan.
		recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource()
				.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_RESCAN_ESX_STORAGE));

		// All threads are started before any join, so the host rescans run concurrently. An
		// interrupted join is ignored and the loop moves on to the next thread.
		List<Thread> threads = new ArrayList<Thread>(rescans.size());
		for (AsyncRescanEsxHost rescan : rescans) {
			Thread thread = new Thread(rescan);
			thread.start();
			threads.add(thread);
		}
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
		}
		// Failures stored by each rescan are rethrown here on the calling thread, in list order.
		// The first one that setEsxHostFailed rethrows stops the reporting of the rest.
		for (AsyncRescanEsxHost rescan : rescans) {
			String esxName = rescan.getName();
			try {
				rescan.throwException();
			} catch (VMwareCreateSessionException e) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
						LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName, e.getClass()
								.getSimpleName());
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
						LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
				setEsxHostFailed(rescan.getEsxHost(), new VMwareNetAppJobException(e));
			} catch (VMwareRescanStorageException e) {
				recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
						LogMessages.ERROR_LOCATESTORAGE_RESCAN, esxName,
						e.getClass().getSimpleName());
				
				recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e,
						LogMessages.ERROR_VMWARE_RESCANSTORAGE, esxName);
				
				setEsxHostFailed(rescan.getEsxHost(), new VMwareNetAppJobException(e));
			} catch (VMwareRefreshStorageException e) {
				// refresh failures are ignored
			}
		}
	}

	/**
	 * Sets the shared fields, picks the group and its message manager, and runs the
	 * locate/add-target/rescan passes. It reports the located count whether the run returns early,
	 * completes or throws.
	 */
	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc,
			RecoveryStatusUpdater statusUpdater) {
		this.vnajc = vnajc;
		this.sc = StorageContext.get(jc);
		this.vc = VMwareContext.get(jc);

		// Use the per-group step message when several VMFS groups are processed
		if (vnajc.getVmfsGroupCount() > 1 && isPrimary() && (!isProxy() || vnajc.isLDIV())) {
			// The next unmounted VMFS group index numbers the group in the step message.
			recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), LogMessages.INFO_STEP_PROD_LOCATELUN_GROUP,	
					statusUpdater, vnajc.getMessageSource(), vnajc.getNextUnmountedVmfsGroupIndex());
		} else {
			recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), this.getStepID(),
					statusUpdater, vnajc.getMessageSource());
		}

		// Stays 0 on an early return or on an exception before counting, and that value then
		// reaches the finally block.
		int located = 0;

		try {
			Map<String, LocateResult> lr = null;
			if (isPrimary()) {
				vmfsGroup = vnajc.getNextProdVolumeDismountedVmfsGroup();
			}
			// This reads as (no group and primary) or no local vCenter. The return still runs the
			// finally block, which reports a count of 0.
			if (null == vmfsGroup && isPrimary() || null == vnajc.getLocalVCenter()) {	
				//Nothing to do, step is complete. Exit.
				return;
			}
			Map<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeList = vnajc
					.getLunVolumeListsByEsxHost(vmfsGroup, null, isProxy(), true);
			// With no host/volume lists, the step posts no begin or end message; only the finally
			// call runs.
			if (!esxVolumeList.isEmpty()) {
	
				recoveryStepStatusMsgMgr.BeginStepStatusMessage();
	
				// Each pass locates first and rescans last. The result checked after the loop
				// therefore comes from the last locate, and disks exposed by the final rescan are
				// not counted again. A stop request ends the passes early.
				for (int retry = 0; retry < MAX_RETRY && !vnajc.isStopping(); retry++) {
					lr = locate();
					if (LocateResult.isLocated(lr)) {
						break; // all done
					}
					located = LocateResult.getLocatedCount(lr);
					// Targets are added only on the first incomplete pass, so repeated passes do
					// not add the same targets again.
					if (0 == retry) {
						addIscsiTarget();
					}
					// Passes are numbered from 1 in the status message.
					recoveryStepStatusMsgMgr
							.SetStepRescanStorargeMessage(retry + 1);
					rescanEsxHost(lr);
				}
				// No error is raised when the job is stopping. Otherwise missing LUNs fail the
				// step through setEsxHostFailed with a null host.
				if (!vnajc.isStopping() && !LocateResult.isLocated(lr)) {
					recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null,
							LogMessages.ERROR_LOCATESTORAGE_MISSINGLUNS);
					setEsxHostFailed(null, new VMwareNetAppJobException());
				}
				// lr is still null when the job was already stopping before the first pass, and
				// located then stays 0.
				if (null != lr) {
					located = LocateResult.getLocatedCount(lr);
				}
				recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(located);
				return;
			}
		} finally {
			// Runs on every exit path, including exceptions raised by setEsxHostFailed.
			recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(located);
		}
	}

}
