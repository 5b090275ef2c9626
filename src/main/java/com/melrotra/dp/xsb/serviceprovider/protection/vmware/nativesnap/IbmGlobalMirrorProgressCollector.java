/*
 * Tracks the progress of global mirror replication for each volume and, when a completion callback
 * succeeds, attaches the remote flash copy and target volume to the caller's VolumeInfo. Callers
 * register volumes with addMirrorVolume before the callbacks arrive. Each status object is stored
 * twice: once keyed by volume primary key, and once nested under its source node id. Single-volume
 * callbacks and consistency-group callbacks therefore flip the same flags. The polling methods
 * isAllMirrorsStarted and isAllMirrorsCompleted read those flags, and successful completions
 * gather the distinct destination systems into mirrorTargetSystems. Registration, the callbacks
 * and the polling methods are synchronized on the collector instance.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc.IbmSvcStorage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc.IbmSvcStorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc.IbmSvcStorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc.IbmSvcStorageVolume;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.GlobalMirrorCGDestinationInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.GlobalMirrorCGDestinationInfo.MirrorInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.GlobalMirrorDestinationInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.IBMGlobalMirrorProgressUpdate;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IbmGlobalMirrorProgressCollector implements IBMGlobalMirrorProgressUpdate {
	private static final Logger logger = LoggerFactory.getLogger(IbmGlobalMirrorProgressCollector.class.getSimpleName());
	/**
	 * Keyed by source volume primary key; it holds the same GlobalMirrorStatus instances as the
	 * per-node maps, so an update through either path is seen by both.
	 */
	private Map<String,GlobalMirrorStatus> volGlobalMirrorStatuses = new HashMap<String,GlobalMirrorStatus>();
	/**
	 * Maps a source node id to its own map of volume primary key to status, so a consistency-group
	 * callback for one node can reach every volume registered under it.
	 */
	private Map<String,Map<String,GlobalMirrorStatus>> nodeGlobalMirrorStatuses = new HashMap<String,Map<String,GlobalMirrorStatus>>();
	/**
	 * Destination systems from successful completions, deduplicated by primary key ignoring case;
	 * insertion order is kept.
	 */
	private List<IBMSVCSystemInfo> mirrorTargetSystems = new ArrayList<IBMSVCSystemInfo>();
	
	/**
	 * Identifies the source volume and node. Its four fields are copied into a
	 * ProtectionInfo.VolumeInfo when a returned flash copy has no primary volume info.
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
	 * Holds two flags that callbacks only ever set to true. A failure sets both flags, so
	 * "completed" means finished with either outcome. volumeInfo is the object that success
	 * callbacks fill in.
	 */
	public static class GlobalMirrorStatus {
		private boolean mirrorStarted;
		private boolean mirrorCompleted;
		private VolumeInfo volumeInfo;
		private SourceInfo sourceInfo;
		public GlobalMirrorStatus(VolumeInfo volumeInfo, SourceInfo sourceInfo) {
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
	 * Registering a primary key that is already present replaces its status in the volume map and
	 * in that node's map. Both maps then point to the new object.
	 */
	public synchronized void addMirrorVolume(SourceInfo sourceInfo, VolumeInfo volumeInfo) {
		GlobalMirrorStatus mirrorStatus = new GlobalMirrorStatus(volumeInfo,sourceInfo);
		volGlobalMirrorStatuses.put(sourceInfo.getVolumePk(), mirrorStatus);
		// The per-node map is created the first time a volume for that node id is registered.
		Map<String,GlobalMirrorStatus> nodeVolStatuses = nodeGlobalMirrorStatuses.get(sourceInfo.getSourceNodeId());
		if(nodeVolStatuses == null) {
			nodeVolStatuses= new HashMap<String,GlobalMirrorStatus>();
			nodeGlobalMirrorStatuses.put(sourceInfo.getSourceNodeId(), nodeVolStatuses);
		}
		nodeVolStatuses.put(sourceInfo.getVolumePk(), mirrorStatus);
	}
	/**
	 * A primary key that was never registered is only logged; no state changes.
	 */
	public synchronized void globalMirrorStarted(String volumePk,boolean success) {
		logger.info("Global mirror started for volume:"+volumePk+":"+success);
		GlobalMirrorStatus mirrorStatus = volGlobalMirrorStatuses.get(volumePk);
		if(mirrorStatus == null) {
			logger.info("Volume not found for mirror started notification");
			return;
		}
		mirrorStatus.setMirrorStarted(true);
		// A failed start also counts as completed; otherwise isAllMirrorsCompleted would stay
		// false for this volume unless a completion callback arrived.
		if(!success)
			mirrorStatus.setMirrorCompleted(true);
	}
	public synchronized void globalMirrorCompleted(String volumePk,boolean success, GlobalMirrorDestinationInfo destInfo) {
		logger.info("Global mirror completed for volume:"+volumePk+":"+success);
		logger.info("Destination information: ");
		GlobalMirrorStatus mirrorStatus = volGlobalMirrorStatuses.get(volumePk);
		if(mirrorStatus == null) {
			logger.info("Volume not found for mirror completed notification");
			return;
		}
		// Started is set as well, so a completion that arrives without a start notice still
		// satisfies isAllMirrorsStarted.
		mirrorStatus.setMirrorStarted(true);
		mirrorStatus.setMirrorCompleted(true);
		// On failure or null destination info the flags are already set, but the VolumeInfo is
		// left untouched and is not marked snapshotted.
		if(!success)
			return;
		if(destInfo == null)
			return;
		IBMSVCSystemInfo svcSystemInfo = destInfo.getDestSystemInfo();
		IBMSVCVolume svcVolume = destInfo.getDestVolume();
		IBMSVCFlashCopy svcflashCopy = destInfo.getDestFlashCopy();
		if(svcflashCopy == null) {
			logger.error("No flash copies returned from call back");
			return;
		}
		// Source details are filled in only when the flash copy carries no primary volume info;
		// existing info is kept.
		if(svcflashCopy.getProtectionInfo().getPrimaryVolumeInfo() == null) {
			ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
			volumeInfo.setNodeName(mirrorStatus.getSourceInfo().getSourceNodeName());
			volumeInfo.setProviderNodeId(mirrorStatus.getSourceInfo().getSourceNodeId());
			volumeInfo.setName(mirrorStatus.getSourceInfo().getVolumeName());
			volumeInfo.setPrimaryKey(mirrorStatus.getSourceInfo().getVolumePk());
			svcflashCopy.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
		}
		// Builds the storage model from the destination system. The provider node id is passed in
		// two argument positions, and the remaining arguments are null.
		IbmSvcStorage storage = new IbmSvcStorage(null, null, 
				destInfo.getDestSystemInfo().getProviderNodeId(),
				destInfo.getDestSystemInfo().getName(),
				destInfo.getDestSystemInfo().getSiteId(), 
				destInfo.getDestSystemInfo().getHost(),
				destInfo.getDestSystemInfo().getComment(), null, null, null,null,
				destInfo.getDestSystemInfo().getProviderNodeId());
		IbmSvcStorageServer server = new IbmSvcStorageServer(storage);
		// In this single-volume path the destination volume wraps both the snapshot's parent
		// volume and the recorded mirror target.
		IbmSvcStorageVolume storageVolume = new IbmSvcStorageVolume(server,svcVolume);
		IbmSvcStorageSnapshot storageSnapshot = new IbmSvcStorageSnapshot(storageVolume,svcflashCopy,svcVolume,null);
		// Snapshotted, snapshot and mirror target are written together, and only on a successful
		// completion with a flash copy present.
		mirrorStatus.getVolumeInfo().setSnapshotted(true);
		mirrorStatus.getVolumeInfo().setStorageSnapshot(storageSnapshot);
		mirrorStatus.getVolumeInfo().setMirrorTargetVolume(storageVolume);
		// Adds the destination system unless one with the same primary key is already listed.
		addToMirrorTargetSystems(svcSystemInfo);
	}
	/**
	 * Returns true for an empty registry. With two volumes where only one has started, the loop
	 * returns false on the unstarted one.
	 */
	public synchronized boolean isAllMirrorsStarted() {
		for(Map.Entry<String, GlobalMirrorStatus> mirrorStatisEntry:volGlobalMirrorStatuses.entrySet()) {
			GlobalMirrorStatus mirrorStatus = mirrorStatisEntry.getValue();
			if(mirrorStatus.isMirrorStarted() == false)
				return false;
		}
		return true;
	}
	/**
	 * Because failures also set completed, true means every volume has finished, not that every
	 * volume succeeded; an empty registry also yields true.
	 */
	public synchronized boolean isAllMirrorsCompleted() {
		for(Map.Entry<String, GlobalMirrorStatus> mirrorStatusEntry:volGlobalMirrorStatuses.entrySet()) {
			GlobalMirrorStatus mirrorStatus = mirrorStatusEntry.getValue();
			if(mirrorStatus.isMirrorCompleted() == false)
				return false;
		}
		return true;
	}
	
	/**
	 * Linear scan with a case-insensitive key match; the first system seen with a key is kept and
	 * later ones are dropped.
	 */
	private synchronized void addToMirrorTargetSystems(IBMSVCSystemInfo targetSystem) {
		for(IBMSVCSystemInfo system:mirrorTargetSystems) {
			if(system.getPrimaryKey().equalsIgnoreCase(targetSystem.getPrimaryKey()))
				return;
		}
		mirrorTargetSystems.add(targetSystem);
	}
	
	/**
	 * Returns the live internal list rather than a copy, outside the instance lock.
	 */
	public List<IBMSVCSystemInfo> getMirrorTargetSystems() {
		return mirrorTargetSystems;
	}
	
	/**
	 * Marks every volume registered under the node as started, and also as completed when success
	 * is false. An unknown node id is logged at error and ignored.
	 */
	@Override
	public synchronized void globalMirrorCGStarted(String srcNnodePk, String replicationTaskId, boolean success) {
		logger.info("Global mirror started for consistency group:"+srcNnodePk+":"+success);
		Map<String,GlobalMirrorStatus> volumeStatuses = nodeGlobalMirrorStatuses.get(srcNnodePk);
		if(volumeStatuses == null) {
			logger.error("Node not found for mirror started notification");
			return;
		}
		Iterator<Entry<String, GlobalMirrorStatus>> itr = volumeStatuses.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry<String,GlobalMirrorStatus> entry = itr.next();
			GlobalMirrorStatus mirrorStatus = entry.getValue();
			mirrorStatus.setMirrorStarted(true);
			if(success == false)
				mirrorStatus.setMirrorCompleted(true);
		}
	}
	
	/**
	 * Flags for all of the node's volumes are set before success or destination info is checked,
	 * so polling finishes even when no data is attached.
	 */
	@Override
	public synchronized void globalMirrorCGCompleted(String srcNodePk, String replicationTaskId, boolean success, GlobalMirrorCGDestinationInfo destInfo) {
		logger.info("Global mirror completed for consistency group:"+srcNodePk+":"+success);
		Map<String,GlobalMirrorStatus> volumeStatuses = nodeGlobalMirrorStatuses.get(srcNodePk);
		if(volumeStatuses == null) {
			logger.error("Node not found for mirror completed notification");
			return;
		}
		Iterator<Entry<String, GlobalMirrorStatus>> itr = volumeStatuses.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry<String,GlobalMirrorStatus> entry = itr.next();
			GlobalMirrorStatus mirrorStatus = entry.getValue();
			mirrorStatus.setMirrorStarted(true);
			mirrorStatus.setMirrorCompleted(true);
		}
		if(!success)
			return;
		// Missing destination info, a missing flash copy list or a missing destination system
		// skips every per-volume update, although the flags have already been set.
		if(destInfo == null || destInfo.getDestFlashCopies() ==null || destInfo.getDestSystemInfo() == null) {
			logger.error("Destination info is not reported for mirror completed notification");
			return;
		} else {
			List<MirrorInfo> copies = destInfo.getDestFlashCopies();
			Iterator<MirrorInfo> copyItr = copies.iterator();
			// Each MirrorInfo is matched to a status by its source volume key within this node's
			// map only. An entry with no source, an unregistered source or no flash copy is logged
			// and skipped, and the loop moves on to the remaining entries.
			while(copyItr.hasNext()) {
				MirrorInfo copy = copyItr.next();
				IBMSVCVolume sourceVolume = copy.getSrcVolume();
				IBMSVCFlashCopy destFlashCopy =copy.getDstFlashCopy();

				if(sourceVolume == null) {
					logger.error("No source volume information is returned from gm completed call back");
					continue;
				}
				GlobalMirrorStatus mirrorStatus = volumeStatuses.get(sourceVolume.getPrimaryKey());
				if(mirrorStatus == null) {
					logger.error("Source volume not registered for gm completed call back");
					continue;
				}

				if(destFlashCopy == null) {
					logger.error("No flash copies returned from gm completed call back");
					continue;
				}


				if(destFlashCopy.getProtectionInfo().getPrimaryVolumeInfo() == null) {
					ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
					volumeInfo.setNodeName(mirrorStatus.getSourceInfo().getSourceNodeName());
					volumeInfo.setProviderNodeId(mirrorStatus.getSourceInfo().getSourceNodeId());
					volumeInfo.setName(mirrorStatus.getSourceInfo().getVolumeName());
					volumeInfo.setPrimaryKey(mirrorStatus.getSourceInfo().getVolumePk());
					destFlashCopy.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
				}
				
				// A fresh storage and server model is built for each copy, all describing the same
				// destination system.
				IbmSvcStorage storage = new IbmSvcStorage(null, null, 
						destInfo.getDestSystemInfo().getProviderNodeId(),
						destInfo.getDestSystemInfo().getName(),
						destInfo.getDestSystemInfo().getSiteId(), 
						destInfo.getDestSystemInfo().getHost(),
						destInfo.getDestSystemInfo().getComment(), null, null, null,null,
						destInfo.getDestSystemInfo().getProviderNodeId());
				IbmSvcStorageServer server = new IbmSvcStorageServer(storage);
				// The snapshot's parent is built from the source volume on the destination server,
				// while the mirror target wraps the copy's destination volume.
				IbmSvcStorageVolume storageVolume = new IbmSvcStorageVolume(server,sourceVolume);
				IbmSvcStorageVolume dstStorageVolume = new IbmSvcStorageVolume(server,copy.getDstVolume());
				IbmSvcStorageSnapshot storageSnapshot = new IbmSvcStorageSnapshot(storageVolume,destFlashCopy,sourceVolume,null);
				mirrorStatus.getVolumeInfo().setSnapshotted(true);
				// Unlike the single-volume path, the VolumeInfo's node id is set to the
				// destination system's provider node id.
				mirrorStatus.getVolumeInfo().setNodeId(destInfo.getDestSystemInfo().getProviderNodeId());
				mirrorStatus.getVolumeInfo().setMirrorTargetVolume(dstStorageVolume);
				mirrorStatus.getVolumeInfo().setStorageSnapshot(storageSnapshot);

			}
			// Runs once per callback after the loop, even if every copy was skipped.
			IBMSVCSystemInfo svcSystemInfo = destInfo.getDestSystemInfo();
			if(svcSystemInfo != null)
				addToMirrorTargetSystems(svcSystemInfo);
		}
	}
	
	/**
	 * Returns true immediately without reading any collector state.
	 */
	@Override
	public boolean waitForGlobalMirrorCGToStart(String srcNnodePk, String replicationTaskId, boolean success) {
		return true;
	}
}
