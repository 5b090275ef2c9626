/*
 * Tracks replication progress for a set of volumes keyed by volume primary key, and answers
 * whether all of them have started or finished. Callers register each volume with
 * addReplicationVolume. Per-volume started and completed notifications then set flags on the
 * matching ReplicationStatus. A successful completion that carries a destination snapshot writes
 * the snapshot details into the registered VolumeInfo. The map methods synchronize on the
 * collector instance, so notifications and polling from different threads see consistent flags,
 * while the list-based interface overrides at the end only log.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.CommonStorageReplicationInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.StorageReplicationProgressUpdate;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageReplicationProgressCollector implements StorageReplicationProgressUpdate {
	private static final Logger logger = LoggerFactory.getLogger(StorageReplicationProgressCollector.class.getSimpleName());

	/**
	 * Keyed by the SourceInfo volume primary key; registering the same key again replaces the
	 * earlier status and resets its flags.
	 */
	private Map<String, ReplicationStatus> replicationStatuses = new HashMap<>();
	private List<StorageServer> replicationTargetSystems = new ArrayList<>();
	
	public synchronized void addReplicationVolume(SourceInfo sourceInfo, VolumeInfo volumeInfo)
	{
		ReplicationStatus replicationStatus = new ReplicationStatus(volumeInfo, sourceInfo);
		logger.info("addReplicationVolume: " + sourceInfo.getVolumePk());
		replicationStatuses.put(sourceInfo.getVolumePk(), replicationStatus);
	}
	
	public synchronized void replicationStarted(String volumePk, boolean success)
	{
		logger.info("Replication started for volume:" + volumePk + ":" + success);
		ReplicationStatus replicationStatus = replicationStatuses.get(volumePk);
		if(replicationStatus == null)
		{
			logger.info("Volume not found for replication started notification");
			return;
		}
		replicationStatus.setReplicationStarted(true);
		
		// A failed start is also marked completed, so isAllReplicationCompleted can become true
		// without any later completion notification for this volume.
		if(!success)
		{
			replicationStatus.setReplicationCompleted(true);
		}
	}
	
	public synchronized void replicationCompleted(String volumePk, String replicationId, String snapshotReplicationId, boolean success, CommonStorageReplicationInfo destInfo)
	{
		logger.info("Replication completed for volume:" + volumePk + ":" + success);
		logger.info("Destination information: ");
			
		// Notifications for keys never registered are logged and dropped without changing any
		// state.
		ReplicationStatus replicationStatus = replicationStatuses.get(volumePk);
		if(replicationStatus == null)
		{
			logger.info("Volume not found for replication completed notification");
			return;
		}
		// Started is set too, so a completion that arrives without a start notification still
		// satisfies isAllReplicationStarted.
		replicationStatus.setReplicationStarted(true);
		replicationStatus.setReplicationCompleted(true);
		
		// Snapshot details are recorded only when the replication succeeded, destInfo is non-null
		// and it holds a snapshot for this volumePk.
		if(!success) return;
		
		if(destInfo == null) return;

		StorageSnapshot storageSnapshot = destInfo.getSnapshot(volumePk);
		if(storageSnapshot == null)
		{
			logger.error("No snapshot copies returned from call back");
			return;
		}
		
		// These setters act on the VolumeInfo passed at registration, so whoever holds that object
		// sees the snapshot results.
		replicationStatus.getVolumeInfo().setSnapshotted(true);
		replicationStatus.getVolumeInfo().setSnapshotReplicationId(snapshotReplicationId);
		replicationStatus.getVolumeInfo().setStorageSnapshot(storageSnapshot);
	}
	
	/**
	 * Returns true for an empty map, since the loop never reaches the false branch.
	 */
	public synchronized boolean isAllReplicationStarted()
	{
		for(Map.Entry<String, ReplicationStatus> replicationStatusEntry : replicationStatuses.entrySet())
		{
			ReplicationStatus replicationStatus = replicationStatusEntry.getValue();
			if(!replicationStatus.isReplicationStarted())
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * For example, three volumes where one start failed and two completed successfully gives true,
	 * because the failed one was already marked completed.
	 */
	public synchronized boolean isAllReplicationCompleted()
	{
		for(Map.Entry<String, ReplicationStatus> replicationStatusEntry : replicationStatuses.entrySet())
		{
			ReplicationStatus replicationStatus = replicationStatusEntry.getValue();
			if(!replicationStatus.isReplicationCompleted())
			{
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Linear scan keeps the list free of duplicates, comparing catalog primary keys
	 * case-insensitively, so "ABC" and "abc" count as the same system.
	 */
	private synchronized void addToReplicationTargetSystems(StorageServer targetSystem)
	{
		for(StorageServer system : replicationTargetSystems)
		{
			// Skip systems already listed, matched by primary key
			if(system.getCatalogObject().getPrimaryKey().equalsIgnoreCase(targetSystem.getCatalogObject().getPrimaryKey()))
				return;
		}
		
		replicationTargetSystems.add(targetSystem);
	}
	
	/**
	 * Returns the live list without synchronizing, so callers share and can modify the collector's
	 * own list.
	 */
	public List<StorageServer> getReplicationTargetSystems() {
		return replicationTargetSystems;
	}

	/**
	 * Identity of a source volume; volumePk is the key every notification method uses for lookup.
	 */
	public static class SourceInfo
	{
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
	 * Both flags start false; pairs the registered VolumeInfo with the SourceInfo it was added
	 * with.
	 */
	public static class ReplicationStatus
	{
		private boolean replicationStarted;
		private boolean replicationCompleted;
		private VolumeInfo volumeInfo;
		private SourceInfo sourceInfo;
		
		public ReplicationStatus(VolumeInfo volumeInfo, SourceInfo sourceInfo)
		{
			this.volumeInfo = volumeInfo;
			this.sourceInfo = sourceInfo;
		}

		public boolean isReplicationStarted() {
			return replicationStarted;
		}

		public void setReplicationStarted(boolean replicationStarted) {
			this.replicationStarted = replicationStarted;
		}

		public boolean isReplicationCompleted() {
			return replicationCompleted;
		}

		public void setReplicationCompleted(boolean replicationCompleted) {
			this.replicationCompleted = replicationCompleted;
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
	 * Returns true unconditionally after logging each volume key; it does not consult
	 * replicationStatuses.
	 */
	@Override
	public synchronized boolean waitForReplicationStart(String storageNodePk, String replicationTaskId, List<VolInfo> volumesInfo) {
		logger.info("waitForReplicationStart");
		for(StorageReplicationProgressUpdate.VolInfo volumeInfo : volumesInfo)
			logger.info("waitForReplictionStart vol " + volumeInfo.getVolumePK());
		return true;
	}

	/**
	 * Unlike the per-volume replicationStarted, this overload only logs and sets no started flag.
	 */
	@Override
	public synchronized void replicationStarted(String storageNodePk, String replicationTaskId, List<VolInfo> volumesInfo) {
		logger.info("replicationStarted");
		for(StorageReplicationProgressUpdate.VolInfo volumeInfo : volumesInfo)
			logger.info("replicationStarted vol " + volumeInfo.getVolumePK());
	}
}
