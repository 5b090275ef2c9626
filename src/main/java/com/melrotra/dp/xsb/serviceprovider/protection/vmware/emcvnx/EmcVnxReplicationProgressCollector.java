/*
 * Tracks replication progress for a set of registered source volumes and records what each
 * replication produced at its destination. Callers first register each volume with
 * addMirrorVolume, keyed by the source volume's primary key. The provider then calls
 * replicationCompleted, which finds that entry, sets its flags and, on success, links the
 * destination snapshot to the volume, records the destination system and stamps source details
 * onto the snapshot. The two isAll methods poll the shared map, and both return true when nothing
 * is registered. replicationStarted only logs and changes no state.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.emcvnx;

import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLun;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSnapshot;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSystemInfo;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.EMCVNXReplicationDestinationInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.EMCVNXReplicationProgressUpdate;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the helper class used to receive replication callbacks from the EMC VNX provider.
 */
public class EmcVnxReplicationProgressCollector implements EMCVNXReplicationProgressUpdate {

	private static final Logger logger = LoggerFactory.getLogger(EmcVnxReplicationProgressCollector.class.getSimpleName());
	/**
	 * Keyed by source volume primary key; registering the same key again replaces the earlier
	 * status, and its flags are lost.
	 */
	private Map<String, ReplicationStatus> globalMirrorStatuses = new HashMap<String, ReplicationStatus>();
	/**
	 * Destination systems seen on successful completions, at most one per primary key when keys
	 * are compared ignoring case.
	 */
	private List<EMCVNXSystemInfo> replicationTargetSystems = new ArrayList<EMCVNXSystemInfo>();

	public synchronized void addMirrorVolume(SourceInfo sourceInfo, VolumeInfo volumeInfo) {
		ReplicationStatus mirrorStatus = new ReplicationStatus(volumeInfo, sourceInfo);
		this.globalMirrorStatuses.put(sourceInfo.getVolumePk(), mirrorStatus);
	}

	/**
	 * True only when every registered status has its started flag set. Only replicationCompleted
	 * sets that flag, so a volume counts as started only once it has completed.
	 */
	public synchronized boolean isAllReplicationsStarted() {
		for (Map.Entry<String, ReplicationStatus> mirrorStatisEntry : this.globalMirrorStatuses.entrySet()) {
			ReplicationStatus mirrorStatus = mirrorStatisEntry.getValue();
			if (!mirrorStatus.isMirrorStarted())
				return false;
		}

		return true;
	}

	/**
	 * Same scan as above for the completed flag; an empty map yields true, so polling before any
	 * volume is registered reports completion at once.
	 */
	public synchronized boolean isAllReplicationsCompleted() {
		for (Map.Entry<String, ReplicationStatus> mirrorStatisEntry : this.globalMirrorStatuses.entrySet()) {
			ReplicationStatus mirrorStatus = mirrorStatisEntry.getValue();
			if (!mirrorStatus.isMirrorCompleted())
				return false;
		}
		return true;
	}

	/**
	 * Linear scan over the list; when two systems share a primary key ignoring case, the first one
	 * added is kept.
	 */
	private synchronized void addToReplicationTargetSystems(EMCVNXSystemInfo targetSystem) {
		// See if the system is already added, if it is - avoid duplicate.
		for (EMCVNXSystemInfo system : this.replicationTargetSystems) {
			if (system.getPrimaryKey().equalsIgnoreCase(targetSystem.getPrimaryKey()))
				return;
		}
		this.replicationTargetSystems.add(targetSystem);
	}

	/**
	 * Returns the collector's own list rather than a copy, so changes made through it affect later
	 * duplicate checks.
	 */
	public List<EMCVNXSystemInfo> getReplicationTargetSystems() {
		return replicationTargetSystems;
	}

	/**
	 * Identity of a source volume; volumePk is the map key, and the other fields are copied into a
	 * destination snapshot's primary volume info on completion.
	 */
	public static class SourceInfo {
		private String sourceNodeId;
		private String sourceNodeName;
		private String volumeName;
		private String volumePk;

		public String getSourceNodeId() {
			return sourceNodeId;
		}

		public void setSourceNodeId(String sourceNodeId) {
			this.sourceNodeId = sourceNodeId;
		}

		public String getSourceNodeName() {
			return sourceNodeName;
		}

		public void setSourceNodeName(String sourceNodeName) {
			this.sourceNodeName = sourceNodeName;
		}

		public String getVolumeName() {
			return volumeName;
		}

		public void setVolumeName(String volumeName) {
			this.volumeName = volumeName;
		}

		public String getVolumePk() {
			return volumePk;
		}

		public void setVolumePk(String volumePk) {
			this.volumePk = volumePk;
		}

	}

	/**
	 * Per-volume progress flags plus the VolumeInfo that receives the destination snapshot when
	 * replication completes.
	 */
	public static class ReplicationStatus {
		private boolean mirrorStarted;
		private boolean mirrorCompleted;
		private VolumeInfo volumeInfo;
		private SourceInfo sourceInfo;

		public ReplicationStatus(VolumeInfo volumeInfo, SourceInfo sourceInfo) {
			this.volumeInfo = volumeInfo;
			this.sourceInfo = sourceInfo;
		}

		public boolean isMirrorStarted() {
			return mirrorStarted;
		}

		public void setMirrorStarted(boolean mirrorStarted) {
			this.mirrorStarted = mirrorStarted;
		}

		public boolean isMirrorCompleted() {
			return mirrorCompleted;
		}

		public void setMirrorCompleted(boolean mirrorCompleted) {
			this.mirrorCompleted = mirrorCompleted;
		}

		public VolumeInfo getVolumeInfo() {
			return volumeInfo;
		}

		public void setVolumeInfo(VolumeInfo volumeInfo) {
			this.volumeInfo = volumeInfo;
		}

		public SourceInfo getSourceInfo() {
			return sourceInfo;
		}

		public void setSourceInfo(SourceInfo sourceInfo) {
			this.sourceInfo = sourceInfo;
		}

	}

	/**
	 * Only logs; the success flag is ignored and no status is looked up or marked.
	 */
	@Override
	public void replicationStarted(String volumePk, boolean success) {
		logger.info("EMC VNX replication started for " + volumePk);
	}

	/**
	 * Flags are set before the success and destInfo checks, so a failed replication still counts
	 * as completed and polling can finish.
	 */
	@Override
	public synchronized void replicationCompleted(String volumePk, boolean success, EMCVNXReplicationDestinationInfo destInfo) {
		logger.info("EMC VNX replication completed for " + volumePk);

		ReplicationStatus mirrorStatus = this.globalMirrorStatuses.get(volumePk);
		// Keys that were never registered with addMirrorVolume are logged and ignored.
		if (mirrorStatus == null) {
			logger.info("Volume not found for mirror completed notification");
			return;

		}

		mirrorStatus.setMirrorStarted(true);
		mirrorStatus.setMirrorCompleted(true);
		if (!success)
			return;

		if (destInfo == null) {
			return;
		}
		// Record the snapshot created at the destination on the volume.
		EMCVNXSnapshot destSnapshot = destInfo.getDestSnapShot();
		if (destSnapshot != null) {
			mirrorStatus.getVolumeInfo().setSnapshotted(true);
			mirrorStatus.getVolumeInfo().setEmcVnxSnapshot(destSnapshot);
		}

		// Keep track of the target systems as well.
		EMCVNXLun destLun = destInfo.getDestLun();
		// The destination LUN is read here but used only at the end, to parent the snapshot.
		EMCVNXSystemInfo destSystemInfo = destInfo.getDestSystemInfo();
		if (destSystemInfo != null) {
			addToReplicationTargetSystems(destSystemInfo);
		}
		// Without a snapshot there is nothing to annotate; the target system has already been
		// recorded above.
		if (destSnapshot == null) {
			return;
		}
		// Save the source volume information on the destination snapshot.
		if (destSnapshot.getProtectionInfo().getPrimaryVolumeInfo() == null) {
			// Reached only when the snapshot has no primary volume info yet, so any existing value
			// is kept.
			ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
			volumeInfo.setNodeName(mirrorStatus.getSourceInfo().getSourceNodeName());
			volumeInfo.setProviderNodeId(mirrorStatus.getSourceInfo().getSourceNodeId());
			volumeInfo.setName(mirrorStatus.getSourceInfo().getVolumeName());
			volumeInfo.setPrimaryKey(mirrorStatus.getSourceInfo().getVolumePk());
			destSnapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
		}
		// Sets the destination LUN as the snapshot's parent so the snapshot is tied to that LUN.
		if (destLun != null) {
			destSnapshot.setParentPrimaryKey(destLun.getPrimaryKey());
		}
	}
}
