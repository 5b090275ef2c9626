/*
 * Clones the storage volume behind each unmounted recovery snapshot so that it can be presented to
 * a host, as one step of a recovery job. run stores the job contexts and a status message manager
 * in fields, then calls createClone for each snapshot whose dependency has not failed. createClone
 * picks a clone name, gathers the host's server group keys and clones the volume. It then
 * registers the clone in the storage context, marks the snapshot as mounted and queues a catalog
 * record. Clone failures are reported and recorded against the snapshot instead of being thrown.
 * The queued records are cataloged in a finally block, along with the final count message.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.commons.utility.ObjectMappingUtil;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageHost;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume.SplitSupport;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryCatalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.StorageContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.persistence.dto.RecoveryInfo;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint.Snapshot;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint.Snapshot.Mounted;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.RecoveryPoint.Snapshot.Target;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, so the name sets, the catalog list and the
 * ibmsvc2 clone map start empty for every step.
 */
@SuppressWarnings("serial")
@Component("RECOVERY_VMWARE_createSnapshotCloneStep")
@Scope(value = "prototype")
public class CreateSnapshotCloneStep extends VMwareNetAppJobStep {

	private static final Logger logger = LoggerFactory.getLogger(CreateSnapshotCloneStep.class);

	/**
	 * The four context fields are null until run assigns them, and createClone, getServerGroupKeys
	 * and catalog all read them.
	 */
	private VMwareNetAppJobContext vnajc;
	private StorageContext sc;
	private JobsessionContext jc;
	private RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;

	/**
	 * Both name generators keep their state for the life of this instance, so names stay
	 * consistent across snapshots of one run.
	 */
	private CloneName cloneName = new CloneName();
	private CloneGroupName cloneGroupName = new CloneGroupName();

	@Autowired
	private CatalogFactory catalogFactory;

	/**
	 * Filled by createClone with one record per newly made clone, and written out once by catalog.
	 */
	private List<StorageCatalogVolume> catalogVolumes = new ArrayList<StorageCatalogVolume>();

	/**
	 * Maps an ibmsvc2 snapshot name to every clone returned by a single cloneSnapshot call, so
	 * later volumes of the same snapshot reuse that result instead of cloning again.
	 */
	private HashMap<String, StorageVolume[]> clonedSVC2SnapshotMap = new HashMap<String, StorageVolume[]>();

	public CreateSnapshotCloneStep() {
		super();
	}

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_CREATESNAPSHOTCLONE;
	}

	/**
	 * Returns true when a clone was made or the snapshot was already mounted, and false when any
	 * caught storage exception ends the attempt.
	 */
	private boolean createClone(Snapshot snapshot) {
		boolean success = false;
		boolean isStretchVolume = false;
		Target target = snapshot.getTarget();
		StorageVolume volume = target.getStorageVolume(sc);
		StorageSnapshot ss = target.getStorageSnapshot(sc);
		boolean isPermanent = false;
		
		try {
			// The clone is permanent only when the job enables it and the volume reports that it
			// can split from a snapshot.
			isPermanent = vnajc.isMakePermanentEnabled() && volume.getSplitSupported() == SplitSupport.FROM_SNAPSHOT;
			isStretchVolume = !vnajc.isDisableStretching();
			logger.info("STRETCH VOLUME: " + isStretchVolume);
			
			String cloneName;
			// Permanent or non-grouped clones get a per-volume name, except on ibmsvc2, which keys
			// the group name by snapshot name. Grouped clones share a name keyed by the
			// consistency group snapshot id, e.g. prefix "p", policy "7", session "42", group
			// "cg1" gives "p7_42_cg1".
			if (isPermanent || !ss.isGroupCloneRequired()) {		
				if(ss.getStorageType().equalsIgnoreCase("ibmsvc2")) {					
					cloneName = this.cloneGroupName.getName(volume.getMaxNameLength(), ss.getName());
				} else {
					cloneName = this.cloneName.getName(volume.getMaxNameLength(), target);
				}
			} else {
				cloneName = this.cloneGroupName.getName(volume.getMaxNameLength(), ss.getConsistencyGroupSnapshotId());
			}
			String msg = null;
			// An existing mount is logged and counted as success without cloning.
			if (snapshot.getMounted() != null) {
				msg = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.getWithIsInstantSplit(LogMessages.INFO_STORAGE_CLONE_ALREADY_EXISTS, volume,	isPermanent), new Object[] { snapshot.getMounted().getVolumeClone(),	target.getName() });
				
				LogUtil.jobLog(logger, msg);
				// another volume in the group has already been cloned
				return true;
			} else {

				// The progress message follows the first match among mirror, vault, offload and a
				// "Safeguarded" copy type (case-insensitive), and falls back to primary.
				if (target.isMirror()) {
					msg = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.getWithIsInstantSplit(LogMessages.INFO_STORAGE_CREATING_CLONE_MIRROR,	volume, isPermanent), new Object[] { cloneName,volume.getName(), ss.getName() });
				} else if (target.isVault()) {
					msg = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.getWithIsInstantSplit(LogMessages.INFO_STORAGE_CREATING_CLONE_VAULT,	volume, isPermanent), new Object[] { cloneName, volume.getName(), ss.getName() });
				} else if (target.isOffload()) {
					msg = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.getWithIsInstantSplit(LogMessages.INFO_STORAGE_CREATING_CLONE_OFFLOAD,	volume, isPermanent), new Object[] { cloneName, volume.getName(), ss.getName() });
				} else if ((target.getCopyTypeStr() != null) && (target.getCopyTypeStr().equalsIgnoreCase("Safeguarded"))) { //$NON-NLS-1$
					msg = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.getWithIsInstantSplit(LogMessages.INFO_STORAGE_CREATING_CLONE_SAFEGUARDED, volume, isPermanent), new Object[] { cloneName, volume.getName(), ss.getName() });
				} else {
					msg = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), StorageMessage.getWithIsInstantSplit(LogMessages.INFO_STORAGE_CREATING_CLONE_PRIMARY, volume, isPermanent),
							new Object[] { cloneName, volume.getName(), ss.getName() });

				}
				recoveryStepStatusMsgMgr.LogStepProgressMessage(msg);

				// The keys are resolved before cloning because every clone call takes them as an
				// argument.
				String[] serverKeys = getServerGroupKeys(snapshot, volume);

				StorageVolume cloneVolume = null;

				// On ibmsvc2 only the first volume seen for a snapshot name triggers
				// cloneSnapshot; later volumes take their own clone from the stored array via
				// getMatchedClone.
				if (snapshot.getStorageType().equalsIgnoreCase("ibmsvc2")) {
					if (!clonedSVC2SnapshotMap.containsKey(snapshot.getName())) {
						StorageVolume[] clones = volume.cloneSnapshot(ss, cloneName, serverKeys, vnajc.isMakePermanentEnabled(), isPermanent, isStretchVolume);
						clonedSVC2SnapshotMap.put(snapshot.getName(), clones);
						cloneVolume = getMatchedClone(volume, clones);
					} else if (clonedSVC2SnapshotMap.containsKey(snapshot.getName())) {
						StorageVolume[] clones = clonedSVC2SnapshotMap.get(snapshot.getName());
						cloneVolume = getMatchedClone(volume, clones);
					}
				} else {
					cloneVolume = volume.clone(ss, cloneName, serverKeys, vnajc.isMakePermanentEnabled(), isPermanent, isStretchVolume);
				}
				// The clone is added to the storage context before its catalog record is built.
				sc.addStorageVolume(cloneVolume);

				StorageCatalogVolume catVolume = ObjectMappingUtil.convert(cloneVolume.getCatalogObject(), StorageCatalogVolume.class);
				// Permanent clones carry a RecoveryInfo flagged permanent in their catalog record.
				if (isPermanent) {
					RecoveryInfo ri = new RecoveryInfo();
					ri.setPermanent(true);
					catVolume.setRecoveryInfo(ri);
				}
				catalogVolumes.add(catVolume);

				// Setting the mount here makes a later createClone call for this snapshot take the
				// already-exists branch.
				snapshot.setMounted(new Mounted(cloneVolume));

				success = true;
			}
		} catch (StorageConnectionException ex) {
			// Each failure branch posts a step error and a detail message, then marks the
			// snapshot's dependency failed so that run's isDependencyFailed check sees it.
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex,				
					StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_STORAGE_CREATESNAPSHOTCLONE, volume, isPermanent),
					volume.getName(), ss.getName(), ex.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false,
					true, ex,
					LogMessages.ERROR_NETAPP_CREATESESSSION,
					ex.getStorageName());

			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(ex));

		} catch (StorageVolumeCloneException ex) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex,				
					StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_STORAGE_CREATESNAPSHOTCLONE, volume, isPermanent),
					volume.getName(), ss.getName(), ex.getClass().getSimpleName());

			recoveryStepStatusMsgMgr
					.PostBubbledUpExceptionErrorMessage(
					false,
					true, ex,
					LogMessages.ERROR_NETAPP_CLONEVOLUME,
					volume.getName()
					);

			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(ex));

		} catch (StorageVolumeExistsException ex) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex,			
					StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_STORAGE_CREATESNAPSHOTCLONE, volume, isPermanent),
					volume.getName(), ss.getName(), ex.getClass().getSimpleName());

			recoveryStepStatusMsgMgr
					.PostBubbledUpExceptionErrorMessage(
					false,
					true, ex,
					LogMessages.ERROR_NETAPP_CLONEVOLUME_ALREADYEXISTS,
					volume.getName()
					);

			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(ex));

		} catch (StorageVolumeGetException ex) {

			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex,
					StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_STORAGE_CREATESNAPSHOTCLONE, volume, isPermanent), volume.getName(), ss.getName(), ex.getClass().getSimpleName());

			recoveryStepStatusMsgMgr
					.PostBubbledUpExceptionErrorMessage(
					false,
					true, ex,
					LogMessages.ERROR_NETAPP_GETVOLUME,
					volume.getName()
					);

			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(ex));

		} catch (StorageVolumeNotFoundException ex) {

			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex,
					StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_STORAGE_CREATESNAPSHOTCLONE, volume, isPermanent),
					volume.getName(), ss.getName(), ex.getClass().getSimpleName());

			recoveryStepStatusMsgMgr
					.PostBubbledUpExceptionErrorMessage(
					false,
					true, ex,
					LogMessages.ERROR_NETAPP_GETVOLUME,
					volume.getName()
					);

			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(ex));

		} catch (StorageSnapshotGetException ex) {

			// For a snapshot lookup failure, the detail message also names the snapshot and the
			// target's copy type.
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, ex,				
					StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_STORAGE_CREATESNAPSHOTCLONE, volume, isPermanent),
					volume.getName(), ss.getName(), ex.getClass().getSimpleName());

			recoveryStepStatusMsgMgr
					.PostBubbledUpExceptionErrorMessage(
					false,
					true, ex,
					StorageMessage.getWithIsInstantSplit(LogMessages.ERROR_STORAGE_CLONEVOLUME_GETSNAPSHOT, volume, isPermanent), volume.getName(),
					ss.getName(), target.getCopyTypeStr(vnajc.getMessageSource()));

			vnajc.setDependencyFailed(snapshot, new VMwareNetAppJobException(ex));

		} catch (StorageSnapshotNotFoundException ex) {
			// problem with this snapshot. Skip it.
		}
		// A missing snapshot is skipped with no message and no dependency failure, and success
		// stays false.
		return success;
	}
	

	// picks the clone whose name is the source volume name followed by "-" and a numeric suffix
	private StorageVolume getMatchedClone(StorageVolume volume,StorageVolume[] clones) {
		StorageVolume matchedClone = null;
		
		// A single clone is returned whatever its name.
		if(clones.length == 1) return clones[0];
		
		for(StorageVolume clone: clones) {
			String cloneName = clone.getName();
			// Every occurrence of the volume name plus "-" is removed and the rest must parse as
			// an int. For volume "db", "db-1" gives "1" and matches, while "db_log-0" is left
			// unchanged and fails. With no match, or an empty array, the result is null.
			String op = cloneName.replace(volume.getName()+"-", "");
			try {
				Integer.parseInt(op);
				matchedClone = clone;
				break;
			}catch(Exception e) {
				
			}
		}
		
		return matchedClone;
	}

	/**
	 * Builds the server group keys for the snapshot's host as a de-duplicated array, which may be
	 * empty.
	 */
	private String[] getServerGroupKeys(Snapshot snapshot, StorageVolume volume) {
		Host host = vnajc.getHostForSnapshot(snapshot, false, false);
		Target target = snapshot.getTarget();
		StorageHost storageHost = host.getStorageHost(sc,
				target.getStorageServerKey(), volume.getServerGroupKey());

		Set<String> groupKeys = new HashSet<String>();

		if (storageHost != null) {
			try {
				// Failing to read the keys is logged at info level and treated as having none,
				// which triggers the net interface fallback.
				groupKeys.addAll(storageHost.getServerGroupKeys());
			} catch (Exception e) {
				logger.info("Could not get server group keys for host: "
						+ storageHost.getName(), e);
			}
		}

		// fall back to the target's FC or iSCSI net interfaces when the host gave no keys
		if (groupKeys.isEmpty()) {
			Collection<StorageNetInterface> netInterfaces = null;
			// FC is checked before iSCSI. A host that is neither adds no keys.
			if (host.isFc(target.getStorageServerKey())) {
				netInterfaces = target.getStorageFcNetInterface(sc);
			} else if (host.isIscsi(target.getStorageServerKey())) {
				netInterfaces = target.getStorageIscsiNetInterface(sc);
			}

			if (netInterfaces != null) {
				for (StorageNetInterface netInterface : netInterfaces)
					groupKeys.add(netInterface.getServerGroupKey());
			}
		}

		return groupKeys.toArray(new String[groupKeys.size()]);
	}

	/**
	 * Does nothing when cataloging is disabled or no clone was recorded.
	 */
	private void catalog() {
		if (!vnajc.isCatalog())
			return;
		if (this.catalogVolumes.isEmpty())
			return;

		try {
			RecoveryCatalog rc = new RecoveryCatalog(catalogFactory, this.jc);
			rc.catalog(catalogVolumes);
		} catch (Exception e) {
			;
		}
	}

	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {

		// The fields must be set before the loop, since createClone and catalog depend on them.
		this.vnajc = vnajc;
		this.sc = StorageContext.get(jc);
		this.jc = jc;

		this.recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(),
				this.getStepID(), statusUpdater, vnajc.getMessageSource());

		int volumesCreated = 0;

		try {
			List<Snapshot> jobSnapshots = vnajc.getUnmountedSnapshots();

			// Begin and end status messages are posted only when there are snapshots to process.
			if (!jobSnapshots.isEmpty()) {
				this.recoveryStepStatusMsgMgr.BeginStepStatusMessage();

				for (Snapshot snapshot : jobSnapshots) {
					// Snapshots whose dependency has already failed are skipped and not counted.
					if (vnajc.isDependencyFailed(snapshot)) {
						continue;
					}

					if (createClone(snapshot))
						volumesCreated++;
				}

				this.recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(volumesCreated);

			}
		} finally {
			// Cataloging and the final count message run even if the loop throws, using the clones
			// made up to that point.
			catalog();
			this.recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(volumesCreated);
		}
	}

	/**
	 * Produces per-volume clone names that are unique within this instance by appending a
	 * two-digit counter.
	 */
	private class CloneName {

		Set<String> names = new HashSet<String>();

		public String getName(int maxNameLength, Target target) {
			return getName(maxNameLength, target, 0);
		}

		/**
		 * Tries counters 0, 1, 2 and so on until the name is unused, then records it. For example,
		 * prefix "c", policy "5", session "9" and volume "vol1" give "c5_9_00_vol1" and then
		 * "c5_9_01_vol1".
		 */
		private String getName(int maxNameLength, Target target, int i) {
			String name = generateName(maxNameLength, target, i);
			if (!names.contains(name)) {
				names.add(name);
				return name;
			}
			return getName(maxNameLength, target, i + 1);
		}

		private String generateName(int maxNameLength, Target target, int i) {
			String name = vnajc.getClonePrefix() + vnajc.getPolicyId() + "_" //$NON-NLS-1$
					+ vnajc.getSessionId() + "_" //$NON-NLS-1$
					+ (String.format("%02d", i)) + "_" + target.getVolumeName(); //$NON-NLS-1$
			// Truncation keeps the leftmost maxNameLength characters, so the end of the volume
			// name is cut first.
			if (name.length() > maxNameLength) {
				name = name.substring(0, maxNameLength);
			}
			
			// Trimming removes any spaces left at the ends after truncation.
			name = name.trim();

			return name;
		}
	}

	/**
	 * Produces one shared clone name per group key, so every volume in a group gets the same name.
	 */
	private class CloneGroupName {

		Map<String, String> names = new HashMap<String, String>();

		public String getName(int maxNameLength, String group) {
			// A missing entry is generated. The result depends only on the job context values, the
			// group and the length, so repeated calls for one group give the same string.
			String name = names.get(group);
			if (name == null) {
				name = generateName(maxNameLength, group);
			}
			return name;
		}

		private String generateName(int maxNameLength, String group) {
			String name = vnajc.getClonePrefix() + vnajc.getPolicyId() + "_" //$NON-NLS-1$
					+ vnajc.getSessionId() + "_" + group; //$NON-NLS-1$
			// Truncates to the storage limit by keeping the leading characters, which can cut the
			// group key short.
			if (name.length() > maxNameLength) {
				name = name.substring(0, maxNameLength);
			}
			return name;
		}

	}
}
