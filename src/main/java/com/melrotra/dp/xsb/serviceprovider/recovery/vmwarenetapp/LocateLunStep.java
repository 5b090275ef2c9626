/*
 * Finds, on the ESX hosts serving the next unmounted VMFS group, the SCSI disks behind each
 * mounted snapshot LUN clone, and records their disk and device names on the mount. run picks the
 * group, then repeats up to three passes: locate over each primary host and its selected cluster
 * hosts, register iSCSI targets on the first pass only, and rescan in parallel the hosts not yet
 * fully located. Per-host LocateResult counts decide when to stop and which count is reported.
 * Fields set by run hold the contexts, group and message manager, so run must be called before the
 * other methods.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageHost;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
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
 * Prototype scope gives each container lookup its own instance, with its own copy of the fields
 * that run fills in.
 */
@Component("locateLunStep")
@Scope("prototype")
public class LocateLunStep extends VMwareNetAppJobStep {
	private static final Logger logger = LoggerFactory
			.getLogger(LocateLunStep.class);
	/**
	 * Job context for the current recovery, set by run; every other method reads host, volume and
	 * snapshot data through it.
	 */
	private VMwareNetAppJobContext vnajc;
	private StorageContext sc;
	private VMwareContext vc;
	/**
	 * VMFS group being located, taken in run from the next unmounted group; it limits which
	 * volumes and hosts each pass handles.
	 */
	private VmfsGroup vmfsGroup;
	/**
	 * Built in run, with the group-specific step message when more than one VMFS group exists.
	 */
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	/**
	 * Upper bound on locate/rescan passes in run; iSCSI targets are added only in the first pass.
	 */
	private static final int MAX_RETRY = 3;

	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_LOCATELUN;
	}

	/**
	 * Mirrors the job's LDIV flag; it is passed to the context queries that select volumes and
	 * hosts.
	 */
	public boolean isProxy() {
		return this.vnajc.isLDIV() ? true : false;
	}

	/**
	 * Always true, so run always takes a group, locate always includes the primary host, and
	 * setEsxHostFailed always rethrows.
	 */
	public boolean isPrimary() {
		return true;
	}

	/**
	 * Cluster hosts are all handled unless the cluster rescan is delayed; then only hosts passing
	 * isRequired are handled.
	 */
	public boolean isCluster() {
		return this.vnajc.isDelayedClusterRescan() ? false : true;
	}

	/**
	 * With isPrimary true the given exception is thrown, ending the step through run's finally
	 * block; otherwise the host is detached from its primary host's cluster list and the task is
	 * marked partial.
	 */
	private void setEsxHostFailed(EsxHost esxHost, VMwareNetAppJobException e) {
		if (isPrimary()) {
			throw e;
		}

		if (esxHost != null) {
			EsxHost primaryHost = this.vnajc.getEsxHostbyClusterEsxHost(esxHost);

			if (primaryHost != null)
				primaryHost.removeClusterHost(esxHost);
		}

		this.vnajc.setCurrentTaskStatus(XSBStatus.PARTIAL);
	}

	/**
	 * Linear search returning the first disk whose isMatch accepts the LUN id, or null when none
	 * does or the array is null.
	 */
	public static VMwareScsiDisk findDisk(VMwareScsiDisk[] disks, String id) {
		if (null == disks) {
			return null;
		}

		for (VMwareScsiDisk disk : disks) {
			if (disk.isMatch(id)) {
				return disk;
			}
		}

		return null;
	}

	/**
	 * Tallies, for one ESX host, the LUN ids of every live mounted VMFS snapshot among the volumes
	 * (objects) and how many appear among the host's SCSI disks (located). A host with no eligible
	 * snapshot gives 0 of 0, which counts as fully located.
	 */
	private LocateResult locate(EsxHost esxHost,
			List<VMwareNetAppJobContext.VolumeBacked> volumes) {
		LocateResult lr = new LocateResult();
		String esxName = "";
		String errorInfo = null;
		try {
			esxName = esxHost.getName();
			// The disk list is read once per call, so LUNs that appear only after a rescan are
			// found on the next pass.
			VMwareScsiDisk[] disks = esxHost.getVMwareHost(this.vc)
					.getScsiDisks();

			List<RecoveryPoint.Snapshot> snapshots = this.vnajc
					.getSnapshotsForVolumes(volumes);

			for (RecoveryPoint.Snapshot snapshot : snapshots) {
				if (!snapshot.isVmfs())
					continue;
				RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();

				// Skipped snapshots add nothing to objects, so they never keep the host from
				// counting as fully located.
				if ((mounted == null) || mounted.isRemoved()
						|| (this.vnajc.isDependencyFailed(snapshot)))
					continue;
				Set<String> ids = mounted.getLunIds();

				// Every id counts, found or not; e.g. snapshots with 2 and 3 LUN ids give 5, and
				// located must reach 5 for this host to be done.
				lr.setObjects(lr.getObjects() + ids.size());

				// Clone, server and storage host are looked up here only to name them in the
				// messages below.
				StorageVolume clone = mounted.getVolumeClone(this.sc);
				StorageServer server = this.sc.getStorageServer(clone
						.getStorageServerKey());
				StorageHost host = esxHost.getStorageHost(this.sc,
						clone.getStorageServerKey(), clone.getServerGroupKey());

				for (String id : ids) {
					String logMsg = String
							.format("%s: Locating storage device with ID (%s) on ESX (%s).",
									new Object[] {
											this.recoveryStepStatusMsgMgr
													.getStepName(),
											null != id ? id : "null",
											null != esxName ? esxName : "null" });

					LogUtil.jobLog(logger, logMsg);
					VMwareScsiDisk disk = findDisk(disks, id);

					if (disk != null) {
						LogUtil.jobLog(
								logger,
								this.vnajc
										.getMessageSource()
										.getMessage(
												XSBEnv.getLogLocale(),
												StorageMessage
														.get(LogMessages.INFO_LOCATESTORAGE_LOCATELUN,
																clone),
												new Object[] { id,
														clone.getName(),
														server.getName(),
														host.getName(), esxName }));

						lr.setLocated(lr.getLocated() + 1);

						mounted.addDiskName(disk.getName());
						mounted.addDiskDeviceName(disk.getDeviceName());
					} else {
						LogUtil.jobLog(
								logger,
								this.vnajc
										.getMessageSource()
										.getMessage(
												XSBEnv.getLogLocale(),
												StorageMessage
														.get(LogMessages.ERROR_LOCATESTORAGE_LOCATELUN,
																clone),
												new Object[] { id,
														clone.getName(),
														server.getName(),
														host.getName(), esxName }));
					}
				}
			}
		} catch (VMwareCreateSessionException e) {
			// Session and disk-listing errors are posted twice, as a locate failure naming the
			// host and exception class and as the underlying VMware error; setEsxHostFailed then
			// throws, so no partial result is returned.
			errorInfo = e.getClass().getSimpleName();

			this.recoveryStepStatusMsgMgr
					.PostErrorMessage(true, true, e,
							LogMessages.ERROR_LOCATESTORAGE_LOAD,
							new Object[] { esxName, errorInfo });

			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION,
					new Object[] { e.getVCenterName() });

			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		} catch (VMwareGetScsiDisksException e) {
			errorInfo = e.getClass().getSimpleName();

			this.recoveryStepStatusMsgMgr
					.PostErrorMessage(true, true, e,
							LogMessages.ERROR_LOCATESTORAGE_LOAD,
							new Object[] { esxName, errorInfo });

			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_VMWARE_GETISCSI_DISKS,
					new Object[] { esxName });

			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		}
		return lr;
	}

	/**
	 * Runs the per-host locate on the primary host of each host/volume group from the context and
	 * on its cluster hosts, keyed by host name. Cluster hosts unknown to the context are skipped;
	 * those excluded by isCluster and isRequired are only logged. A later result for the same host
	 * name replaces the earlier one.
	 */
	private Map<String, LocateResult> locate() {
		Map<String, LocateResult> map = new HashMap<String, LocateResult>();
		Map<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeLists = this.vnajc
				.getLunVolumeListsByEsxHost(this.vmfsGroup, null, isProxy(),
						false);

		for (Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeList : esxVolumeLists
				.entrySet()) {

			EsxHost esxHost = this.vnajc.getEsxHost(esxVolumeList.getKey());

			if (this.isPrimary()) {
				String esxHostName = null != esxHost ? esxHost.getName() : "";
				String logMsg = String.format("Locate LUN on primary ESX (%s).",
						null != esxHostName ? esxHostName : "");

				logger.info(logMsg);
				// Results are keyed by host name because rescanEsxHost looks them up by the same
				// name.
				map.put(esxHost.getName(),
						locate(esxHost, esxVolumeList.getValue()));
			}

			for (String clusterHostUri : esxHost.getClusterHostUris()) {
				EsxHost clusterHost = this.vnajc.getEsxHost(clusterHostUri);
				if (clusterHost == null) continue;

				String esxHostName = null != clusterHost ? clusterHost.getName()
						: "";

				// isRequired is consulted only when isCluster is false, by short-circuit
				// evaluation.
				if ((isCluster())
						|| (clusterHost.isRequired(this.vnajc, this.vc, false))) {

					String logMsg = String
							.format("Locate LUN on cluster ESX (%s). IsCluster = (%s).",
									new Object[] {
											null != esxHostName ? esxHostName
													: "",
											isCluster() ? "true" : "false" });

					logger.info(logMsg);
					map.put(clusterHost.getName(),
							locate(clusterHost, esxVolumeList.getValue()));
				} else {
					String logMsg = String
							.format("Skip locate LUN on cluster ESX (%s). IsCluster = (%s).",
									new Object[] {
											null != esxHostName ? esxHostName
													: "",
											isCluster() ? "true" : "false" });

					logger.info(logMsg);
				}
			}
		}

		return map;
	}

	/**
	 * Registers the storage server's iSCSI interface addresses as dynamic targets on the host's
	 * initiator used for that server key. A host without such an initiator is left untouched; an
	 * empty interface list is also left untouched but logged as a warning.
	 */
	private void addIscsiTarget(EsxHost esxHost, String key,
			List<StorageNetInterface> netAppIscsiInterfaces) {
		String esxName = esxHost.getName();
		String errorInfo = null;

		String initiatorUsed = esxHost.getUsedIscsiInitiator(key);
		if (initiatorUsed == null) {
			return;
		}
		if (netAppIscsiInterfaces.isEmpty()) {
			String logMsg = String
					.format("%s: Iscsi Initiator list for ESX Host (%s) with storage server key (%s) is empty.",
							new Object[] {
									this.recoveryStepStatusMsgMgr.getStepName(),
									null != esxHost.getName() ? esxHost
											.getName() : "null", null != key ? key : "null" });

			LogUtil.jobLogWarn(logger, logMsg);

			return;
		}

		String[] targetAddresses = new String[netAppIscsiInterfaces.size()];

		// The joined string serves only the messages; e.g. interfaces A, B and C give "A, B, C".
		String targetAddress = null;

		for (int i = 0; i < netAppIscsiInterfaces.size(); i++) {
			targetAddresses[i] = netAppIscsiInterfaces.get(i).getIpAddress();

			if (targetAddress == null)
				targetAddress = targetAddresses[i];
			else {
				targetAddress = targetAddress + ", ";
				targetAddress = targetAddress + targetAddresses[i];
			}
		}

		try {
			// All addresses go to the VMware host in one call, so any failure reports the whole
			// joined list.
			esxHost.getVMwareHost(this.vc).addIscsiTarget(initiatorUsed,
					targetAddresses);
		} catch (VMwareCreateSessionException e) {
			errorInfo = e.getClass().getSimpleName();

			this.recoveryStepStatusMsgMgr
					.PostErrorMessage(true, true, e,
							LogMessages.ERROR_LOCATESTORAGE_ADDTARGET,
							new Object[] { targetAddress, esxName,
									initiatorUsed, errorInfo });

			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION,
					new Object[] { e.getVCenterName() });

			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		} catch (VMwareGetInitiatorsException e) {
			errorInfo = e.getClass().getSimpleName();

			this.recoveryStepStatusMsgMgr
					.PostErrorMessage(true, true, e,
							LogMessages.ERROR_LOCATESTORAGE_ADDTARGET,
							new Object[] { targetAddress, esxName,
									initiatorUsed, errorInfo });

			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_VMWARE_GETISCSI_INITIATORS,
					new Object[] { esxName });

			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		} catch (VMwareAddIscsiTargetException e) {
			errorInfo = e.getClass().getSimpleName();

			this.recoveryStepStatusMsgMgr
					.PostErrorMessage(true, true, e,
							LogMessages.ERROR_LOCATESTORAGE_ADDTARGET,
							new Object[] { targetAddress, esxName,
									initiatorUsed, errorInfo });

			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_VMWARE_ADD_ISCSI_TARGET,
					new Object[] { targetAddress, esxName, initiatorUsed });

			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		}
	}

	/**
	 * Adds each private target's address and IQN as a static target on the initiator used for the
	 * server key, then records it on the EsxHost. A failure stops the loop, so later targets are
	 * not tried; targets added before it stay recorded.
	 */
	private void addStaticIscsiTarget(EsxHost esxHost,
			String storageServerKey, Collection<IscsiTarget> iscsiTargets) {
		String esxName = esxHost.getName();
		String initiatorUsed = esxHost.getUsedIscsiInitiator(storageServerKey);
		String errorInfo = null;
		if (initiatorUsed == null) {
			return;
		}
		// Declared outside the try so the catch blocks can name the target that was being added
		// when it failed.
		String address = null;
		String iqn = null;
		try {
			for (IscsiTarget iscsiTarget : iscsiTargets) {
				address = iscsiTarget.getAddress();
				iqn = iscsiTarget.getIqn();

				esxHost.getVMwareHost(this.vc).addStaticIscsiTarget(
						initiatorUsed, address, iqn);

				// Recorded only after the VMware host accepted the target.
				esxHost.addStaticIscsiTarget(storageServerKey, iscsiTarget);
			}
		} catch (VMwareCreateSessionException e) {
			errorInfo = e.getClass().getSimpleName();

			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOCATESTORAGE_ADDSTATICTARGET,
					new Object[] { address, iqn, esxName, initiatorUsed,
							errorInfo });

			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION,
					new Object[] { e.getVCenterName() });

			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		} catch (VMwareGetInitiatorsException e) {
			errorInfo = e.getClass().getSimpleName();

			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOCATESTORAGE_ADDSTATICTARGET,
					new Object[] { address, iqn, esxName, initiatorUsed,
							errorInfo });

			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_VMWARE_GETISCSI_INITIATORS,
					new Object[] { esxName });

			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		} catch (VMwareAddIscsiTargetException e) {
			errorInfo = e.getClass().getSimpleName();

			this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
					LogMessages.ERROR_LOCATESTORAGE_ADDSTATICTARGET,
					new Object[] { address, iqn, esxName, initiatorUsed,
							errorInfo });

			this.recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(
					false, true, e, LogMessages.ERROR_VMWARE_ADD_STATIC_ISCSI_TARGET,
					new Object[] { address, iqn, esxName, initiatorUsed });

			setEsxHostFailed(esxHost, new VMwareNetAppJobException(e));
		}
	}

	/**
	 * Builds, for each host/volume group, the same host set locate uses (primary plus cluster
	 * hosts passing the isCluster/isRequired check), then for each storage server behind the
	 * volumes adds static targets when private targets exist for it and dynamic targets from its
	 * iSCSI interfaces otherwise.
	 */
	private void addIscsiTarget() {
		Map<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeLists = this.vnajc
				.getLunVolumeListsByEsxHost(this.vmfsGroup, null, isProxy(),
						false);

		for (Map.Entry<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeList : esxVolumeLists
				.entrySet()) {
			List<EsxHost> esxHosts = new ArrayList<EsxHost>();
			EsxHost primaryHost = this.vnajc.getEsxHost(esxVolumeList.getKey());
			if (this.isPrimary()) {
				esxHosts.add(primaryHost);
			}
			for (String clusterHostUri : primaryHost.getClusterHostUris()) {
				EsxHost clusterHost = this.vnajc.getEsxHost(clusterHostUri);
				if (clusterHost == null) continue;
				if ((!isCluster())
						&& (!(clusterHost.isRequired(this.vnajc, this.vc, false)))) {
					continue;
				}
				esxHosts.add(clusterHost);
			}

			Map<String, Collection<StorageNetInterface>> volIscsiInts = this.vnajc
					.getStorageIscsiInterfacesForVolumes(this.sc,
							esxVolumeList.getValue());

			Map<String, Map<String, IscsiTarget>> iscsiTargets = this.vnajc
					.getPrivateIscsiTargetsForVolumes(this.sc,
							esxVolumeList.getValue());

			// The union covers servers known only from interfaces or only from private targets;
			// e.g. interfaces for S1 and S2 plus targets for S2 give S1 dynamic and S2 static
			// targets.
			Set<String> storageServerKeys = new HashSet<String>();
			storageServerKeys.addAll(volIscsiInts.keySet());
			storageServerKeys.addAll(iscsiTargets.keySet());

			for (String storageServerKey : storageServerKeys) {
				Map<String, IscsiTarget> map = iscsiTargets
						.get(storageServerKey);
				// Private targets take precedence: a server with both never has its interfaces
				// added.
				if (map != null) {
					for (EsxHost esxHost : esxHosts) {
						addStaticIscsiTarget(esxHost, storageServerKey,
								map.values());
					}
				} else {
					Collection<StorageNetInterface> iscsiInterfaces = volIscsiInts
							.get(storageServerKey);

					// Copied into a list because the per-host addIscsiTarget reads interfaces by
					// index.
					List<StorageNetInterface> list = new ArrayList<StorageNetInterface>(
							volIscsiInts.get(storageServerKey).size());

					for (StorageNetInterface netAppIscsiInterface : iscsiInterfaces) {
						list.add(netAppIscsiInterface);
					}

					for (EsxHost esxHost : esxHosts)
						addIscsiTarget(esxHost, storageServerKey, list);
				}
			}
		}
	}

	/**
	 * Rescans storage in parallel on each LUN host from the context whose last locate result is
	 * missing or incomplete, waits for the threads, then reports their errors in list order.
	 */
	private void rescanEsxHost(Map<String, LocateResult> lrMap) {
		List<AsyncRescanEsxHost> rescans = new ArrayList<AsyncRescanEsxHost>();

		for (EsxHost esxhost : this.vnajc.getLunEsxHosts(isPrimary(),
				isCluster(), isPrimary(), isProxy(), false, this.vmfsGroup, this.vc)) {
			// Hosts absent from lrMap, for example those never passed to locate, are rescanned
			// too.
			LocateResult lr = lrMap.get(esxhost.getName());

			if ((lr != null) && (lr.isLocated())) {
				continue;
			}

			String logMsg = String.format(
					"%s: Rescanning storage on ESX host (%s).",
					new Object[] { this.recoveryStepStatusMsgMgr.getStepName(),
							null != esxhost.getName() ? esxhost.getName() : "" });

			LogUtil.jobLog(logger, logMsg);

			// Each rescan runs on its own thread; its outcome is read back afterwards through
			// throwException.
			AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(esxhost,
					esxhost.getVMwareHost(this.vc), false, false);
			rescans.add(rescan);
		}

		// The progress message is posted even when no host needs a rescan.
		this.recoveryStepStatusMsgMgr.LogStepProgressMessage(this.vnajc
				.getMessageSource().getMessage(XSBEnv.getLogLocale(),
						LogMessages.INFO_RESCAN_ESX_STORAGE));

		List<Thread> threads = new ArrayList<Thread>(rescans.size());

		for (AsyncRescanEsxHost rescan : rescans) {
			Thread t = new Thread(rescan);
			t.start();
			threads.add(t);
		}

		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException interruptedException) {
			}
		}

		String errorInfo = null;

		// The first error, rethrown by setEsxHostFailed, ends this loop, so errors of later
		// rescans in the list are not posted.
		for (AsyncRescanEsxHost rescan : rescans) {
			String esxName = rescan.getName();
			try {
				rescan.throwException();
			} catch (VMwareCreateSessionException e) {
				errorInfo = e.getClass().getSimpleName();

				this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
						LogMessages.ERROR_LOCATESTORAGE_RESCAN, new Object[] {
								esxName, errorInfo });

				this.recoveryStepStatusMsgMgr
						.PostBubbledUpExceptionErrorMessage(false, true, e,
								LogMessages.ERROR_VMWARE_CREATESESSSION,
								new Object[] { e.getVCenterName() });

				setEsxHostFailed(rescan.getEsxHost(),
						new VMwareNetAppJobException(e));
			} catch (VMwareRescanStorageException e) {
				errorInfo = e.getClass().getSimpleName();

				this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e,
						LogMessages.ERROR_LOCATESTORAGE_RESCAN, new Object[] {
								esxName, errorInfo });

				this.recoveryStepStatusMsgMgr
						.PostBubbledUpExceptionErrorMessage(false, true, e,
								LogMessages.ERROR_VMWARE_RESCANSTORAGE,
								new Object[] { esxName });

				setEsxHostFailed(rescan.getEsxHost(),
						new VMwareNetAppJobException(e));
			} catch (VMwareRefreshStorageException e) {
			}
		}
	}

	/**
	 * Stores the contexts, builds the message manager, takes the next unmounted VMFS group and
	 * returns early when there is none, no local vCenter or no host/volume list; otherwise runs
	 * the locate/rescan loop and fails the step if LUNs remain missing.
	 * finallyStepStatusMessageWithCount runs on every exit, including early returns and thrown
	 * failures.
	 */
	public void run(com.melrotra.dp.xsb.job.JobsessionContext jc,
			VMwareNetAppJobContext vnajc,
			RecoveryStatusUpdater statusUpdater) {
		this.vnajc = vnajc;

		this.sc = StorageContext.get(jc);
		this.vc = VMwareContext.get(jc);
		// With isPrimary true this picks the plain step message when there is at most one VMFS
		// group, and otherwise the group message carrying the next unmounted group's index.
		if ((this.vnajc.getVmfsGroupCount() <= 1) || (!isPrimary())
				|| ((isProxy()) && (!(this.vnajc.isLDIV())))) {
			this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(
					this.vnajc.getStatusStyle(), getStepID(), statusUpdater,
					this.vnajc.getMessageSource());
		} else
			this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(
					this.vnajc.getStatusStyle(),
					LogMessages.INFO_STEP_LOCATELUN_GROUP, statusUpdater,
					this.vnajc.getMessageSource(), Integer.valueOf(this.vnajc
							.getNextUnmountedVmfsGroupIndex()));

		// Declared outside the try so the finally block reports the last count reached, or 0 after
		// an early return.
		int located = 0;
		try {
			if (isPrimary())
				this.vmfsGroup = this.vnajc.getNextUnmountedVmfsGroup();
			if (((this.vmfsGroup == null) && (isPrimary()))
					|| (this.vnajc.getLocalVCenter() == null))
				return;
			Map<String, List<VMwareNetAppJobContext.VolumeBacked>> esxVolumeLists = this.vnajc
					.getLunVolumeListsByEsxHost(this.vmfsGroup, null,
							isProxy(), false);

			if (esxVolumeLists.isEmpty()) {
				return;
			}

			this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();

			Map<String, LocateResult> lr = null;
			// Each pass locates on all hosts and stops once all are done; otherwise it adds iSCSI
			// targets (first pass only) and rescans incomplete hosts. With nothing found the order
			// is locate, add targets, rescan, locate, rescan, locate, rescan, and lr keeps the
			// third locate's result.
			for (int retry = 0; (retry < MAX_RETRY) && (!(this.vnajc.isStopping())); 
				retry++) {
				lr = locate();

				if (LocateResult.isLocated(lr)) {
					break;
				}

				// For an incomplete pass this is the lowest per-host located count.
				located = LocateResult.getLocatedCount(lr);

				if (0 == retry) {
					addIscsiTarget();
				}

				this.recoveryStepStatusMsgMgr
						.SetStepRescanStorargeMessage(retry + 1);

				rescanEsxHost(lr);
			}

			// A stop request suppresses the missing-LUN error; if the stop came before the first
			// pass, lr stays null and short-circuiting keeps it from being read.
			if ((!(this.vnajc.isStopping()))
					&& (!LocateResult.isLocated(lr))) {
				this.recoveryStepStatusMsgMgr.PostErrorMessage(true, true, null,
						LogMessages.ERROR_LOCATESTORAGE_MISSINGLUNS,
						new Object[0]);

				// A null host detaches nothing; with isPrimary true this throws, so
				// EndStepStatusMessageWithCount is skipped and only the finally call reports the
				// count.
				setEsxHostFailed(null, new VMwareNetAppJobException());
			}

			// lr is null only when a stop request prevented every pass; located then stays 0.
			if (lr != null) {
				located = LocateResult.getLocatedCount(lr);
			}

			this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(located);
		} finally {
			this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(located);
		}
	}

	/**
	 * Per-host tally of LUN ids expected (objects) and found (located); a host is done when both
	 * are equal.
	 */
	private static class LocateResult {
		private int objects;
		private int located;

		public boolean isLocated() {
			return this.objects == this.located;
		}

		/**
		 * Every host must be done; an empty map counts as located.
		 */
		public static boolean isLocated(Map<String, LocateResult> map) {
			for (LocateResult lr : map.values()) {
				if (!lr.isLocated()) {
					return false;
				}
			}

			return true;
		}

		// Highest located count when every host is fully located, otherwise the lowest.
		public static int getLocatedCount(Map<String, LocateResult> map) {
			boolean isLocated = isLocated(map);

			int located;

			if (isLocated) {
				located = 0;
			} else
				located = 999999;

			for (LocateResult lr : map.values()) {
				// For hosts at 3/3 and 5/5 the result is 5, since 0 rises to each larger count;
				// for 3/4 and 5/5 it is 3, since 999999 drops to each smaller count. An empty map
				// gives 0.
				if (((!isLocated) || (located >= lr.getLocated()))
						&& ((isLocated) || (located <= lr.getLocated())))
					continue;
				located = lr.getLocated();
			}

			return located;
		}

		public int getObjects() {
			return this.objects;
		}

		public void setObjects(int objects) {
			this.objects = objects;
		}

		public int getLocated() {
			return this.located;
		}

		public void setLocated(int located) {
			this.located = located;
		}
	}
}
