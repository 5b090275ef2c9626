/*
 * Takes storage gateway volume snapshots for a protection job and then condenses older snapshots
 * on each volume. findVolumesToSnapshot groups the volumes of snapshot-protectable datastores by
 * their gateway node. A caller places that map in a CloudStorageVolumeSnapshotsInfo and passes it
 * with the task context to performVolumeSnapshots. For each volume, the handler gets a cloud
 * provider from the node's credentials and looks up the gateway. It then creates a snapshot,
 * records the outcome on the VolumeInfo, and asks the gateway to condense according to the
 * sub-policy's retention. Run state (task context, snapshot info, job helper, current gateway) is
 * kept in fields that each call overwrites.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.cloud.CloudProvider;
import com.melrotra.dp.xsb.cloud.CloudProviderFactory;
import com.melrotra.dp.xsb.cloud.StorageGateway;
import com.melrotra.dp.xsb.cloud.types.CloudProviderNode;
import com.melrotra.dp.xsb.cloud.types.CloudSnapshot;
import com.melrotra.dp.xsb.cloud.types.CloudStorageGatewaySystemInfo;
import com.melrotra.dp.xsb.cloud.types.CloudVolume;
import com.melrotra.dp.xsb.cloud.types.CondenseReq;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.protection.common.StringUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.Date;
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
 * Prototype scope gives every injection point its own instance, which matters because
 * performVolumeSnapshots keeps per-run state in the fields below.
 */
@Component
@Scope("prototype")
public class CloudStorageGatewayVolumeSnapshotHandler {
	private static final Logger logger = LoggerFactory.getLogger(CloudStorageGatewayVolumeSnapshotHandler.class);
	/**
	 * Set by performVolumeSnapshots; used to read the job helper and to mark the job session
	 * partial when condensing fails.
	 */
	private TaskContext taskContext;
	/**
	 * Set by performVolumeSnapshots; supplies the sub-policy name and type copied onto each
	 * snapshotted volume.
	 */
	private CloudStorageVolumeSnapshotsInfo volSnapshotInfo;
	/**
	 * Taken from the job session before any volume is processed; the retention lookup in the
	 * condense step needs it.
	 */
	private ProtectionJobHelper protectionJobHelper;
	/**
	 * Gateway of the volume being processed; it is assigned in the snapshot step and reused by the
	 * condense step for the same volume.
	 */
	private StorageGateway gateway;
	@Autowired
	private CloudProviderFactory cloudProviderFactory;
	@Autowired
	private MessageUtils messageUtils;
	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Passes the updater to messageUtils, which sends the per-volume and end-of-run progress
	 * messages below.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.messageUtils.setStatusUpdater(statusUpdater);
	}
	
	/**
	 * Builds a map from gateway node to the volumes to snapshot on it, across every datastore list
	 * in the input. Only datastores that report isProtectableBySnapshot contribute, and controller
	 * entries without a gateway node are skipped. Example: datastores holding v1 and v2 on node A
	 * and v3 on node B give {A: {v1, v2}, B: {v3}}. An empty input gives an empty map.
	 */
	public static Map<CloudProviderNode, Set<VolumeInfo>> findVolumesToSnapshot(Map<String, List<DatastoreStorageInfo>> datastoreStorages) {
		Map<CloudProviderNode, Set<VolumeInfo>> volumesToSnapshot = new HashMap<>();
		for (Map.Entry<String, List<DatastoreStorageInfo>> datastoresStoragesEntry : datastoreStorages.entrySet()) {
			for (DatastoreStorageInfo datastoreInfo : datastoresStoragesEntry.getValue()) {
				// Find all the volumes to snapshot
				if (datastoreInfo.isProtectableBySnapshot()) {
					for (DatastoreStorageInfo.StorageControllerAndVolume controllerAndVolume : datastoreInfo.getControllerAndVolumes()) {
						CloudProviderNode controller = controllerAndVolume.getCloudSGProviderNode();
						if (controller == null) {
							// This is housed on a cloudStorageGW that is not on ECC yet.
							continue;
						}
						// The set for a node is created on first sight, so volumes from several
						// datastores on one node end up in the same set.
						Set<VolumeInfo> volumes = volumesToSnapshot.get(controller);
						if (volumes == null) {
							volumes = new HashSet<>();
							volumesToSnapshot.put(controller, volumes);
						}
						volumes.add(controllerAndVolume.getVolumeInfo());
					}
				}
			}
			
		}
		return volumesToSnapshot;
	}

	/**
	 * Stores the context and info in fields and loads the job helper from the session (the
	 * condense step depends on it), then processes the info's node-to-volumes map.
	 */
	public void performVolumeSnapshots(CloudStorageVolumeSnapshotsInfo volSnapshotInfo, TaskContext taskContext) {
		this.taskContext = taskContext;
		this.volSnapshotInfo = volSnapshotInfo;
		getProtectionJobHelper();
		performVolumeSnapshots(volSnapshotInfo.getNodeAndVolumesToSnapshot(), volSnapshotInfo.isPrimary());
	}
	/**
	 * Sums the set sizes over all nodes; {A: {v1, v2}, B: {v3}} gives 3, the total shown in each
	 * progress message.
	 */
	private int getCountOfVolsToSnapshot(Map<CloudProviderNode, Set<VolumeInfo>> nodeAndVolumesToSnapshot) {
		int count = 0;
		//count the volumes of every storage gateway node
		for (Map.Entry<CloudProviderNode, Set<VolumeInfo>> nodeAndVolumes :nodeAndVolumesToSnapshot.entrySet()) {
			Set<VolumeInfo> volumes = nodeAndVolumes.getValue(); 
			
			count += volumes.size();
			
		}
		return count;
	}
	
	/**
	 * Handles one volume at a time, snapshot first and then condense. A failure on one volume is
	 * logged and the remaining volumes still run; totalSnapshotted counts only volumes whose
	 * snapshot succeeded.
	 */
	private void performVolumeSnapshots(Map<CloudProviderNode, Set<VolumeInfo>> nodeAndVolumesToSnapshot, boolean primary) {
		// An empty map returns at once, so no end-of-run message is sent.
		if (nodeAndVolumesToSnapshot.size() == 0 )
			return;
		int totalToSnapshot = getCountOfVolsToSnapshot(nodeAndVolumesToSnapshot);
		int totalSnapshotted = 0;
		// One-based position for the progress message. It advances for every volume tried,
		// including failures, so with 3 volumes the messages read 1, 2 and 3 even if the second
		// fails.
		int volIndex = 1;
		for (Map.Entry<CloudProviderNode, Set<VolumeInfo>> optimizedVolListEntry :nodeAndVolumesToSnapshot.entrySet()) {
			CloudProviderNode sgNode = optimizedVolListEntry.getKey();
			Set<VolumeInfo> vServerVolumes = optimizedVolListEntry.getValue(); 
			for (VolumeInfo volumeInfo :vServerVolumes) {
				if (volumeInfo.getCloudVolume() != null)
					logger.info("CloudVolume name: "+volumeInfo.getCloudVolume().getName());
				//make AWS calls...
				try {
					// A 1.1 second pause runs before every volume, the first included.
					waitOneSecond();
					String volume = StringUtils.normalizeVolumeName(volumeInfo.getName());
					this.messageUtils.volumeSnapshotMessage(sgNode.getName(), "", volume, 
							totalToSnapshot, volIndex++, primary);
					CloudProvider myAWS = null;
					try {
						// Get the credentials etc, since we need them for taking "Snapshot" and also for condensing
						try {
							// The node type is upper-cased to select the provider. Any failure
							// here becomes an XSBException, so the catch below logs it and the
							// volume is skipped.
							myAWS = cloudProviderFactory.getCloudProvider(sgNode.getType().toUpperCase(),
									sgNode.getCloudCredentials().getAccess(), sgNode.getCloudCredentials().getSecret(),
									null);
						} catch(Exception e1)	{
							throw new XSBException("Unable to get cloud provider");
						}
						// Looks the gateway up by the node's region and its gateway ARN.
						gateway =
								myAWS.getCloudGatewayByResourceName(sgNode.getRegion(), sgNode.getStorageGatewayNode().getArn());
						HashMap<String,String> xOpts =  new HashMap<String,String>();
						java.util.Date date = new Date();
						// The description begins with the same fixed text that the condense
						// request below sets as its prefix, followed by the current date.
						String snapshotDesc = "ECXsnapshot" + date.toString();
						xOpts.put("SnapshotDescription", snapshotDesc);
						// If the VolumeInfo holds no cloud volume, this throws a
						// NullPointerException, not an XSBException; the outer catch logs it and
						// moves on to the next volume.
						CloudVolume cloudVolume = gateway.getVolume(volumeInfo.getCloudVolume().getVolumeId());
						cloudVolume.setPrimaryKey(volumeInfo.getCloudVolume().getVolumeId());

						CloudSnapshot snapshot = null;
						try {
							snapshot = gateway.createSnapshot(volumeInfo.getCloudVolume().getVolumeId(), xOpts);
							// A null result counts as a failure; the catch below turns it, and any
							// other error here, into a generic XSBException.
							if (snapshot == null) {
								logger.error("Failed to get snapshot object....");
								throw new XSBException("Failed to get snapshot object");
							}
							
							LogUtil.jobLog(logger, "Created snapshot " + snapshot.getSnapshotId() + " on volume " +
										volumeInfo.getCloudVolume().getVolumeId());
							logger.info("Snapshot: "+snapshot.getSnapshotId());
							snapshot.setPrimaryKey(snapshot.getSnapshotId());
						} catch (Exception ex) {
							String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SNAPSHOT_FAILED, new Object[]{volume, ex.getLocalizedMessage()});
							logger.error(message);
							throw new XSBException("Unable to create snapshot on cloud provider");
						}
						
						// Reached only after a successful snapshot. From here the VolumeInfo
						// carries the node id, volume, snapshot and sub-policy details, and its
						// snapshotted flag gates the condense step.
						volumeInfo.setNodeId(sgNode.getId());
						volumeInfo.setSnapshotted(true);
						totalSnapshotted++;
						volumeInfo.setCloudVolume(cloudVolume);
						volumeInfo.setCloudSnapshot(snapshot);
						// Store the user sub-policy name and type
						volumeInfo.setSubPolicyName(volSnapshotInfo.getSubPolicyName());
						volumeInfo.setSubPolicyType(volSnapshotInfo.getSubPolicyType());
						volumeInfo.setSubPolicySubType("CLOUDSTORAGEGATEWAY");
						
					} catch (XSBException dsfex) {
						String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_SNAPSHOT_FAILED, new Object[]{volume, dsfex.getLocalizedMessage()});
						logger.error(message);
					}
					// Volumes whose snapshot failed are not condensed.
					if (!volumeInfo.isSnapshotted())
						continue;
						
					try {
						CondenseReq condenseReq = new CondenseReq();
						condenseReq.setVolume(volumeInfo.getCloudVolume().getVolumeId().toLowerCase());
						condenseReq.setPrefix("ECXsnapshot");
						// Retention comes from the job helper for this sub-policy name.
						PolicyUtils.RetentionInfo retentionInfo = PolicyUtils.getRetentionInfo(this.protectionJobHelper, volSnapshotInfo.getSubPolicyName());

						// Set either number of instances or Age based on retention type
						if (retentionInfo.getRetentionType() == PolicyUtils.RetentionType.NUMBER_OF_SNAPSHOTS) {
							condenseReq.setNumInstances(retentionInfo.getRetentionCount());
						} else
							condenseReq.setAgeInDays(retentionInfo.getRetentionCount());
						this.messageUtils.condenseSnapshotMessage(retentionInfo);
					
						gateway.Condense(condenseReq);
	
					} catch (XSBException dsfex) {
						String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_CONDENSE_FAILED, new Object[]{volume, dsfex.getLocalizedMessage()});
						logger.error(message);
						taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL", true);
					} 
				} catch (Exception ex) {
					// A failure on one volume does not stop the remaining volumes
					logger.error("Snapshot processing failed for volume " + volumeInfo.getName(), ex);
				}
			}
		}
		// Reports the number of snapshotted volumes once, after every node is done, even when that
		// number is zero.
		this.messageUtils.snapshotVolumesEndMessages(totalSnapshotted, primary);
	}
	
	
	/**
	 * Reads the helper stored under JOB_HELPER in the job session; it must run before condensing,
	 * which passes it to the retention lookup.
	 */
	private void getProtectionJobHelper() {
		this.protectionJobHelper = (ProtectionJobHelper) this.taskContext.getJobsessionContext().getProperty("JOB_HELPER");
	}
	
	/**
	 * Reports whether the info's catalog list already holds a node with the same primary key,
	 * compared case-insensitively.
	 */
	private boolean isAlreadyInNodesToCatalog(CloudStorageGatewaySystemInfo nodeToCatalog) {
		for (CloudStorageGatewaySystemInfo node : this.volSnapshotInfo.getCloudStorageGatewayNodesToCatalog()) {
			if (node.getPrimaryKey().equalsIgnoreCase(nodeToCatalog.getPrimaryKey())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sleeps 1100 ms; an interrupt is only logged, and the method then returns.
	 */
	private void waitOneSecond() {
		try {
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			logger.error("Thread interrupted...");
		}
	}

	
	/**
	 * Input to performVolumeSnapshots. It holds the node-to-volumes map from
	 * findVolumesToSnapshot, the primary flag passed to the progress messages, and the sub-policy
	 * name and type copied onto each snapshotted volume. The name also selects the retention rule.
	 */
	public static class CloudStorageVolumeSnapshotsInfo {
		private Map<CloudProviderNode, Set<VolumeInfo>> nodeAndVolumesToSnapshot; 
		private boolean primary;
		private List<CloudStorageGatewaySystemInfo> cloudStorageGatewayNodesToCatalog;
		private String policyName;
		private String snapshotLabel;
		private long policyId;
		private String subPolicyName;
		private String subPolicyType;
		private String snapshotPrefix;
		
		public Map<CloudProviderNode, Set<VolumeInfo>> getNodeAndVolumesToSnapshot() {
			return nodeAndVolumesToSnapshot;
		}
		public void setNodeAndVolumesToSnapshot(Map<CloudProviderNode, Set<VolumeInfo>> nodeAndVolumesToSnapshot) {
			this.nodeAndVolumesToSnapshot = nodeAndVolumesToSnapshot;
		}
		public boolean isPrimary() {
			return primary;
		}
		public void setPrimary(boolean primary) {
			this.primary = primary;
		}
		public List<CloudStorageGatewaySystemInfo> getCloudStorageGatewayNodesToCatalog() {
			return cloudStorageGatewayNodesToCatalog;
		}
		public void setCloudStorageGatewayToCatalog(List<CloudStorageGatewaySystemInfo> nodesToCatalog) {
			this.cloudStorageGatewayNodesToCatalog = nodesToCatalog;
		}
		public String getSubPolicyName() {
			return subPolicyName;
		}
		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}
		public String getSubPolicyType() {
			return subPolicyType;
		}
		public void setSubPolicyType(String type) {
			this.subPolicyType = type;
		}
		public void setSnapshotPrefix(String snapshotPrefix) {
			this.snapshotPrefix = snapshotPrefix;
		}
		public String getSnapshotPrefix() {
			return snapshotPrefix;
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
		
	}
}
