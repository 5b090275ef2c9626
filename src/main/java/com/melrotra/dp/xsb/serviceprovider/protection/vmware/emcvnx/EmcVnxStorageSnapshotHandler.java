/*
 * Takes storage snapshots of the VNX LUNs and file systems behind VMware datastores and then
 * prunes older snapshots according to the policy's retention. findVolumesToSnapshot groups
 * snapshot-protectable volumes by provider node. performVolumeSnapshots stores the run's inputs
 * and reads the job helper from the task's job session context, then handles one node at a time.
 * For each node it opens a connection, adds the system to the catalog list, and snapshots each
 * volume under a generated name and a policy-chosen access type, marking the VolumeInfo with the
 * result before running condense. A failed snapshot skips its volume, a failed condense marks the
 * job partial, and other errors abandon the rest of that node; its connection is destroyed in
 * every case.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.emcvnx;

import com.melrotra.dp.xsb.emcvnxprovider.EMCVNXProvider;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXClient;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXCondenseReq;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXFileSystem;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXGlobalEnum;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLun;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSnapshot;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSnapshotCreateParam;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSystemInfo;
import com.melrotra.dp.xsb.emcvnxprovider.type.ObjectReferenceWithId;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.MessageUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;

import java.util.ArrayList;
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
 * The VMWare source handler for EMC VNX snapshots of LUNs and file systems.
 */

@Component
@Scope(value = "prototype")
public class EmcVnxStorageSnapshotHandler {
	private static final Logger logger = LoggerFactory.getLogger(EmcVnxStorageSnapshotHandler.class);

	/**
	 * Per-run state set by the public performVolumeSnapshots; the private overload and helpers
	 * read these fields rather than parameters.
	 */
	private TaskContext taskContext;
	private EmcVnxVolumeSnapshotsInfo volSnapshotInfo; // Volumes to be snapshotted
	private ProtectionJobHelper protectionJobHelper;

	@Autowired
	private MessageUtils messageUtils;
	@Autowired
	private EMCVNXProvider emcVnxProvider;
	@Autowired
	private VmwareNetappProtectionProviderUtils utils;

	/**
	 * Static grouping step: datastores not protectable by snapshot and controller entries without
	 * a VNX provider node are skipped. Volumes go into a HashSet per node, so a volume listed
	 * under several datastores is kept once as far as VolumeInfo equality allows. An empty input
	 * gives an empty map.
	 */
	public static Map<EMCVNXProviderNode, Set<VolumeInfo>> findVolumesToSnapshot(
	        Map<String, List<DatastoreStorageInfo>> datastoreStorages) {
		Map<EMCVNXProviderNode, Set<VolumeInfo>> volumesToSnapshot = new HashMap<EMCVNXProviderNode, Set<VolumeInfo>>();

		// Loop through all datastores, collect the volumes that come from an EMC VNX
		// server and are protectable by snapshot, grouped by provider node
		for (Map.Entry<String, List<DatastoreStorageInfo>> datastoresStoragesEntry : datastoreStorages
		        .entrySet()) {
			List<DatastoreStorageInfo> dss = datastoresStoragesEntry.getValue();
			for (DatastoreStorageInfo datastoreInfo : dss) {
				if (!datastoreInfo.isProtectableBySnapshot())
					continue;

				for (DatastoreStorageInfo.StorageControllerAndVolume controllerAndVolume : datastoreInfo
				        .getControllerAndVolumes()) {
					EMCVNXProviderNode providerNode = controllerAndVolume.getEmcVnxProviderNode();

					if (providerNode == null) {
						continue;
					}

					// Creates the node's set on first use.
					Set<VolumeInfo> volumes = volumesToSnapshot.get(providerNode);
					if (volumes == null) {
						volumes = new HashSet<VolumeInfo>();
						volumesToSnapshot.put(providerNode, volumes);
					}

					volumes.add(controllerAndVolume.getVolumeInfo());
				}
			}
		}

		return volumesToSnapshot;
	}

	/**
	 * All begin, progress and end messages in this handler go through messageUtils, which receives
	 * this updater.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.messageUtils.setStatusUpdater(statusUpdater);
	}

	/**
	 * Fields are assigned before the helper lookup because getProtectionJobHelper reads
	 * this.taskContext and the snapshot loop reads this.volSnapshotInfo.
	 */
	public void performVolumeSnapshots(EmcVnxVolumeSnapshotsInfo volSnapshotInfo, TaskContext taskContext) {
		this.taskContext = taskContext;
		this.volSnapshotInfo = volSnapshotInfo;

		// Make sure we get the protection job helper for this snapshot
		getProtectionJobHelper();

		performVolumeSnapshots(volSnapshotInfo.getNodeAndVolumesToSnapshot(), volSnapshotInfo.isPrimary());
	}

	private void performVolumeSnapshots(Map<EMCVNXProviderNode, Set<VolumeInfo>> nodeAndVolumesToSnapshot,
	        boolean primary) {

		// An empty map returns before the begin message, so a run with no volumes emits no
		// messages at all.
		if (nodeAndVolumesToSnapshot.size() == 0) {
			return;
		}

		// Counts every volume, including ones later skipped for lacking a storage resource. For
		// example, nodes with 2 and 3 volumes give 5; if one has no resource, progress indexes
		// reach only 4 of 5.
		int totalToSnapshot = getCountOfVolsToSnapshot(nodeAndVolumesToSnapshot);

		this.messageUtils.emcVnxSnapshotBeginMessages(primary);

		int totalSnapshotted = 0;
		// Advances only for volumes that reach the progress message, starting at 1 for the first.
		int volIndex = 1;
		for (Map.Entry<EMCVNXProviderNode, Set<VolumeInfo>> providerVolumesEntry : nodeAndVolumesToSnapshot
		        .entrySet()) {
			EMCVNXProviderNode providerNode = providerVolumesEntry.getKey();

			// Called outside the try, so a failure here leaves the method, skipping the remaining
			// nodes and the end message.
			EMCVNXClient emcVnxClient = this.utils.createEmcVnxProviderConnection(providerNode);
			try {
				EMCVNXSystemInfo systemInfo = this.emcVnxProvider.getSystemInfo(emcVnxClient);
				// Overwrites site, host and node id with the provider node's values so catalog
				// entries refer back to the node that was used.
				systemInfo.setSiteId(providerNode.getSiteId());
				systemInfo.setHost(providerNode.getName());
				systemInfo.setProviderNodeId(providerNode.getId());
				// The caller must supply a mutable catalog list; a failure here is caught by the
				// outer catch and the node's volumes are skipped.
				this.volSnapshotInfo.getEmcVnxNodesToCatalog().add(systemInfo);
				Set<VolumeInfo> volumes = providerVolumesEntry.getValue();
				for (VolumeInfo volume : volumes) {

					ObjectReferenceWithId storageResource = null;
					String resourceName = null;
					String resourceType = null;
					String storagePk = null;

					EMCVNXLun emcVnxLun = volume.getEmcVnxLun();
					EMCVNXFileSystem emcVnxFileSystem = volume.getEmcVnxFileSystem();
					// A LUN takes precedence when a volume carries both a LUN and a file system.
					if (emcVnxLun != null) {
						storageResource = emcVnxLun.getStorageResource();
						resourceName = emcVnxLun.getName();
						resourceType = "lun";
						emcVnxLun.setParentPrimaryKey(systemInfo.getPrimaryKey());
						storagePk = emcVnxLun.getPrimaryKey();
					} else if (emcVnxFileSystem != null) {
						storageResource = emcVnxFileSystem.getStorageResource();
						resourceName = emcVnxFileSystem.getName();
						resourceType = "file system";
						emcVnxFileSystem.setParentPrimaryKey(systemInfo.getPrimaryKey());
						storagePk = emcVnxFileSystem.getPrimaryKey();
					}

					// Covers volumes with neither a LUN nor a file system as well as those whose
					// resource is null; they are not counted or indexed.
					if (storageResource == null) {
						logger.error("No storage resource to protect.....");
						continue;
					}

					this.messageUtils.emcVnxSnapshotMessage(providerNode.getName(), resourceName, resourceType,
					        totalToSnapshot, volIndex++, primary);

					try {

						// Make sure ecx can use unique snap names always,
						// so give one second gap before taking each snap
						waitOneSecond();
						
						String snapshotName = this.getSnapshotName(this.volSnapshotInfo);

						EMCVNXSnapshotCreateParam snapshotCreateParam = new EMCVNXSnapshotCreateParam();
						snapshotCreateParam.setDescription("Snapshot created by ecx");
						snapshotCreateParam.setIsAutoDelete(false);
						snapshotCreateParam.setName(snapshotName);
						snapshotCreateParam.setStorageResource(storageResource);
						
						// Set the storage access type: protocol unless the policy
						// has no access type or asks for checkpoint access
						String accessType = PolicyUtils.getSnapshotAccessType(this.protectionJobHelper, this.volSnapshotInfo.getSubPolicyName());
						// A null access type or "ckpt" selects Checkpoint; any other value, e.g.
						// "nfs", selects Protocol.
						if (accessType != null && !accessType.equals("ckpt")) {
							snapshotCreateParam
							        .setFilesystemAccessType(EMCVNXGlobalEnum.FilesystemSnapAccessTypeEnum.Protocol);
						}
						else {
							snapshotCreateParam
					        .setFilesystemAccessType(EMCVNXGlobalEnum.FilesystemSnapAccessTypeEnum.Checkpoint);

						}

						// If creation throws, the volume is not marked, and the isSnapshotted
						// check below skips condense for it.
						EMCVNXSnapshot vnxSnapshot = this.emcVnxProvider.createSnapshot(emcVnxClient,
						        storageResource.getId(), snapshotCreateParam);

						// The snapshotted flag set here is what allows condense to run below.
						volume.setSnapshotted(true);
						volume.setEmcVnxSnapshot(vnxSnapshot);
						volume.setNodeId(providerNode.getId());
						volume.setHostName(providerNode.getName());

						// Count before condense because condense is best-effort.
						totalSnapshotted++;
						
				        volume.setSubPolicyName(this.volSnapshotInfo.getSubPolicyName());
				        volume.setSubPolicyType(this.volSnapshotInfo.getSubPolicyType());
				        volume.setSubPolicySubType("EMCVNX");
					}

					catch (Exception e) {
						logger.error("Failed to create a snapshot of volume " + resourceName + " on server "
						        + providerNode.getName() + ":" + e.getLocalizedMessage());
						logger.info("Exception details", e);
					}

					if (!volume.isSnapshotted())
						continue;

					// Attempt condense
					// Failure of this operation does not cause failure of the
					// task.
					try {
						// Translate the policy retention into the condense options.
						PolicyUtils.RetentionInfo retentionInfo = PolicyUtils
						        .getRetentionInfo(this.protectionJobHelper, this.volSnapshotInfo.getSubPolicyName());

						// Only one option is set from the retention count and the other stays
						// zero. For example, a count of 7 with NUMBER_OF_SNAPSHOTS gives
						// numInstances 7 and ageInDays 0; any other retention type gives ageInDays
						// 7 and numInstances 0.
						int ageInDays = 0;
						int numInstances = 0;
						
						if (retentionInfo.getRetentionType() == PolicyUtils.RetentionType.NUMBER_OF_SNAPSHOTS) {
							numInstances = retentionInfo.getRetentionCount();
						} else {
							ageInDays = retentionInfo.getRetentionCount();
						}

						List<String> snapshotPrefixes = new ArrayList<String>();
						// Only this run's snapshot prefix is passed to condense.
						snapshotPrefixes.add(this.volSnapshotInfo.getSnapshotPrefix());

						logger.info("Condense request details:" + ageInDays + ":" + numInstances + ":"
						        + snapshotPrefixes);
						EMCVNXCondenseReq condenseReq = new EMCVNXCondenseReq();
						condenseReq.setAgeInDays(ageInDays);
						condenseReq.setNumInstances(numInstances);
						condenseReq.setSnapshotPrefixes(snapshotPrefixes);

						// Condense runs once per storage resource, right after that resource's
						// snapshot.
						this.emcVnxProvider.condense(emcVnxClient, storageResource.getId(), condenseReq);

					} catch (Exception e) {
						// Note: Consider error as partial success
						logger.error("Failed to condense flash copies of volume " + resourceName + " on server "
						        + providerNode.getName());
						// The snapshot stays counted; only this job session property records the
						// partial result.
						this.taskContext.getJobsessionContext().setProperty(
						        "JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL", true);

					}
				}

			} catch (Exception e) {
				// Logged at info level only; the loop moves to the next node, and volumes already
				// snapshotted on this node stay marked.
				logger.info("Snapshot/condense of volume on storage " + providerNode.getName() + " failed:" + e.getMessage());
			}

			finally {
				// Runs whether the node succeeded or failed, so each node's connection is released
				// before the next one is opened.
				if (emcVnxClient != null) {
					this.emcVnxProvider.destroyConnection(emcVnxClient);
				}
			}
		}

		// totalSnapshotted counts created snapshots, including those whose condense failed.
		this.messageUtils.emcVnxSnapshotEndMessages(totalSnapshotted, primary);
	}

	/**
	 * Stores rather than returns the helper; if the property is absent, the field is null and that
	 * is what PolicyUtils receives.
	 */
	private void getProtectionJobHelper() {
		// Look up the job helper from the job session context
		this.protectionJobHelper = (ProtectionJobHelper) this.taskContext.getJobsessionContext().getProperty(
		        "JOB_HELPER");

	}

	/**
	 * Sum of the set sizes across all nodes, e.g. sets of 2 and 3 give 5.
	 */
	private int getCountOfVolsToSnapshot(Map<EMCVNXProviderNode, Set<VolumeInfo>> nodeAndVolumesToSnapshot) {
		int count = 0;

		for (Map.Entry<EMCVNXProviderNode, Set<VolumeInfo>> nodeAndVolumes : nodeAndVolumesToSnapshot
		        .entrySet()) {
			Set<VolumeInfo> volumes = nodeAndVolumes.getValue();
			count += volumes.size();
		}

		return count;
	}

	/**
	 * Sleeps 1100 ms; an interruption is logged and the method returns normally, so the next
	 * snapshot proceeds without the full gap.
	 */
	private void waitOneSecond() {
		try {
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			logger.error("Thread interrupted...");
		}

	}
	
	/**
	 * Builds the name from the sub-policy id, snapshot label, policy id and policy name, with the
	 * VNX storage type passed to the shared utility.
	 */
	private String getSnapshotName(EmcVnxVolumeSnapshotsInfo volSnapshotInfo){
		
		return ProtectionServiceProviderUtils.getSnapshotName(volSnapshotInfo.getSubPolicyId(),
				volSnapshotInfo.getSnapshotLabel(),
				volSnapshotInfo.getPolicyId(),
				volSnapshotInfo.getPolicyName(),
				ProtectionServiceProviderUtils.StorageTypeForUniquetId.emcvnx);
		
	}

	/**
	 * This structure contains volume related information for the snapshot
	 */
	public static class EmcVnxVolumeSnapshotsInfo {
		/**
		 * Usually the grouping produced by findVolumesToSnapshot; each VolumeInfo in it is updated
		 * in place with its snapshot result.
		 */
		private Map<EMCVNXProviderNode, Set<VolumeInfo>> nodeAndVolumesToSnapshot;
		private boolean primary; // Whether this is a primary copy

		/**
		 * The handler appends each processed system, so this must be a mutable, non-null list
		 * before the run.
		 */
		private List<EMCVNXSystemInfo> emcVnxNodesToCatalog; // List of systems to catalog
		
		//Policy and sub-policy information
		private String policyName;
		private String snapshotLabel;
		private long policyId;
		private String subPolicyName;
		private String subPolicyId;
		private  String subPolicyType;

		/**
		 * Used here only to limit condense to this prefix, not when naming the snapshot.
		 */
		private String snapshotPrefix;

		/**
		 * @return the nodeAndVolumesToSnapshot
		 */
		public Map<EMCVNXProviderNode, Set<VolumeInfo>> getNodeAndVolumesToSnapshot() {
			return nodeAndVolumesToSnapshot;
		}

		/**
		 * @param nodeAndVolumesToSnapshot
		 *            the nodeAndVolumesToSnapshot to set
		 */
		public void setNodeAndVolumesToSnapshot(Map<EMCVNXProviderNode, Set<VolumeInfo>> nodeAndVolumesToSnapshot) {
			this.nodeAndVolumesToSnapshot = nodeAndVolumesToSnapshot;
		}

		/**
		 * @return the primary
		 */
		public boolean isPrimary() {
			return primary;
		}

		/**
		 * @param primary
		 *            the primary to set
		 */
		public void setPrimary(boolean primary) {
			this.primary = primary;
		}

		/**
		 * @return the emcVnxNodesToCatalog
		 */
		public List<EMCVNXSystemInfo> getEmcVnxNodesToCatalog() {
			return emcVnxNodesToCatalog;
		}

		/**
		 * @param nodesToCatalog
		 *            the emcVnxNodesToCatalog to set
		 */
		public void setEmcVnxNodesToCatalog(List<EMCVNXSystemInfo> nodesToCatalog) {
			this.emcVnxNodesToCatalog = nodesToCatalog;
		}

		public String getSubPolicyName() {
			return subPolicyName;
		}

		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}

	    public  String getSubPolicyType() {
	        return subPolicyType;
	    }

	    public  void setSubPolicyType(String type) {
	        subPolicyType = type;
	    }

		public void setSnapshotPrefix(String snapshotPrefix) {
			this.snapshotPrefix = snapshotPrefix;

		}

		public String getSnapshotPrefix() {
			return this.snapshotPrefix;
		}

		public String getPolicyName() {
			return policyName;
		}

		public void setPolicyName(String policyName) {
			this.policyName = policyName;
		}

		public String getSnapshotLabel() {
			return snapshotLabel;
		}

		public void setSnapshotLabel(String snapshotLabel) {
			this.snapshotLabel = snapshotLabel;
		}

		public long getPolicyId() {
			return policyId;
		}

		public void setPolicyId(long policyId) {
			this.policyId = policyId;
		}

		public String getSubPolicyId() {
			return subPolicyId;
		}

		public void setSubPolicyId(String subPolicyId) {
			this.subPolicyId = subPolicyId;
		}

	}

}
