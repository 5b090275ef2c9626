/*
 * Reads snapshot records from a catalog service and groups them into version copies, each listing
 * the source and destination volumes of its snapshots. Public entry points take a version id, a
 * copy id, a volume or a list of snapshot ids, and all of them end in getSnapshotVersionCopies.
 * That method sends JSON filter queries through the REST client and turns each returned snapshot
 * into a SnapshotInfo. It then feeds them to a SnapshotCopies instance, which groups them and
 * builds the VersionCopy list. The callers that take provider node ids then filter the result by
 * node.
 */
package com.melrotra.dp.xsb.netappprovider.catalog;

import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogAttribute;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogObjectWrapper;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogSnapshotsWrapper;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCatalog;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopy;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.persistence.dto.ReplicationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class NetappCatalogVersionCopyImpl {

	private static final Logger logger = LoggerFactory.getLogger(NetappCatalogVersionCopyImpl.class);

	/**
	 * Catalog attribute sent with every snapshot query in this class; all lookups here read the
	 * same object type.
	 */
	private static final NetappCatalogAttribute snapshot_attribute = new NetappCatalogAttribute("netappsnapshot");

	/**
	 * Set by Spring injection, so it is null unless this class is used as a Spring-managed bean.
	 */
	@Autowired
	private NetappCatalogRestClient catalogRestClient;

	@Autowired
	private NetappCatalogVolumeImpl netappCatalogVolumeImpl;

	/**
	 * Resolves a dotted version id to a volume version, then delegates to the volume-based
	 * overload; returns an empty list when the volume version is not found.
	 */
	public List<VersionCopy> getVersionCopies(String sessionId, String versionId, List<String> providerNodeIds) {
		// With no '.' in versionId, indexOf returns -1 and this substring throws
		// StringIndexOutOfBoundsException.
		versionId.substring(0, versionId.indexOf('.'));
		// objId is the text between the first and last dot, jobSessionId the text after the last
		// dot. For "a.x.y.9", objId is "x.y" and jobSessionId is "9".
		String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
		String jobSessionId = versionId.substring(versionId.lastIndexOf('.') + 1);
		NetappVolumeCatalog volume = netappCatalogVolumeImpl.getVolumeVersion(sessionId, objId, jobSessionId);
		if (volume == null) {
			return Collections.emptyList();
		}

		return getVersionCopies(sessionId, volume.getVolume(), providerNodeIds);
	}

	/**
	 * The copy id is the "_"-joined list of snapshot primary keys that
	 * SnapshotCopies.getVersionCopies builds. It is split back into keys and queried by "pk".
	 */
	public VersionCopy getVersionCopy(String sessionId, String copyId) {
		logger.info("Version copy Id:" + copyId);
		VersionCopy versionCopy = new VersionCopy();
		String[] ids = copyId.split("_");
		List<VersionCopy> versionCopies = getSnapshotVersionCopies(sessionId, Arrays.asList(ids), "pk");

		// If no group matches, or the keys fall into more than one group, the caller gets a new,
		// unpopulated VersionCopy rather than null.
		if (versionCopies.size() == 1) {
			versionCopy = versionCopies.get(0);
		}

		return versionCopy;
	}

	/**
	 * Tells whether any snapshot of the volume lives on one of the given provider nodes. A null
	 * node list means no site restriction, so the answer is true.
	 */
	public boolean isVolumeVersionInSite(String sessionId, List<String> providerNodeIds, NetappVolume volume) {
		if (providerNodeIds == null) {
			return true;
		}
		if (volume.getProtectionInfo() == null || volume.getProtectionInfo().getSnapshotIds() == null) {
			return false;
		}

		// Unlike getSnapshotVersionCopies, all snapshot ids go into one query here, with no length
		// batching.
		String filter = "[{\"property\":\"versionUUID\",\"op\":\"IN\",\"value\":"
				+ createSnapshotQueryParameter(Arrays.asList(volume.getProtectionInfo().getSnapshotIds()))
				+ "},{\"property\":\"flags\",\"op\":\"=\",\"value\":\"0\"}]";

		NetappCatalogSnapshotsWrapper catalogSnapshotsWrapper = catalogRestClient.getObjectsWithFilter(sessionId,
				snapshot_attribute, filter, NetappCatalogSnapshotsWrapper.class);

		if (catalogSnapshotsWrapper == null || catalogSnapshotsWrapper.getChildren() == null) {
			// not found
		} else {

			for (NetappCatalogObjectWrapper<NetappSnapshot> snapshotWrapper : catalogSnapshotsWrapper.getChildren()) {

				NetappSnapshot snapshot = snapshotWrapper.getProperties().getItem();
				if (snapshot.getProtectionInfo() == null) {
					continue;
				}
				// Matches the snapshot's provider node id as a string, so the ids in
				// providerNodeIds must use the same text form.
				if (providerNodeIds.indexOf(snapshot.getProviderNodeId()) != -1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Looks up every snapshot of the volume by version UUID and returns the version copies that
	 * cover them. When providerNodeIds is non-null, a copy is kept only if one of its destinations
	 * is on a listed node.
	 */
	public List<VersionCopy> getVersionCopies(String sessionId, NetappVolume volume, List<String> providerNodeIds) {
		List<String> allSnapshotsList = new ArrayList<String>();
		if (volume.getProtectionInfo() == null || volume.getProtectionInfo().getSnapshotIds() == null) {
			return Collections.EMPTY_LIST;
		}
		String[] snapshotIds = volume.getProtectionInfo().getSnapshotIds();
		allSnapshotsList.addAll(Arrays.asList(snapshotIds));

		List<VersionCopy> versionCopies = getSnapshotVersionCopies(sessionId, allSnapshotsList, "versionUUID");

		// Go over the returned versionCopies and filter out the ones that don't have all the snapshotIds.
		List<VersionCopy> filteredCopies = new ArrayList<VersionCopy>();
		for (VersionCopy versionCopy : versionCopies) {
			List<Object> mappings = versionCopy.getMappings();
			// A copy is one group of snapshots sharing session id and sub-policy name, with one
			// mapping per snapshot. For a volume with 3 snapshot ids, a group of only 2 snapshots
			// is dropped.
			if (mappings != null && mappings.size() >= allSnapshotsList.size()) {
				if (providerNodeIds == null || checkNodeId(providerNodeIds, mappings)) {
					filteredCopies.add(versionCopy);
				}

			}
		}
		return filteredCopies;

	}

	/**
	 * Each mapping is a CopyInfo built by SnapshotCopies. A destination whose provider node id was
	 * null keeps the default node id 0, so it matches only "0".
	 */
	private boolean checkNodeId(List<String> providerNodeIds, List<Object> mappings) {
		// Only the destination node id of each mapping is matched.
		for (Object copyMapping : mappings) {
			CopyInfo copyInfo = (CopyInfo) copyMapping;
			if (copyInfo != null) {
				NetappVolumeInfo destination = copyInfo.getDestination();
				if (destination != null) {
					if (providerNodeIds.indexOf(String.valueOf(destination.getNodeId())) != -1) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Unlike the volume-based overload, no completeness or node filter is applied, so groups with
	 * fewer snapshots than requested are kept.
	 */
	public List<VersionCopy> getVersionCopiesIncludingPartial(String sessionId, List<String> snapshotIds) {
		if (snapshotIds == null || snapshotIds.size() == 0) {
			return Collections.emptyList();
		}
		return getSnapshotVersionCopies(sessionId, snapshotIds, "versionUUID");
	}

	/**
	 * Converts catalog snapshots matching propertyName IN snapshotIds (with flags 0) into version
	 * copies. propertyName is inserted into the filter unescaped, so it must be a plain property
	 * name. An empty id list sends no query and yields an empty list.
	 */
	public List<VersionCopy> getSnapshotVersionCopies(String sessionId, List<String> snapshotIds, String propertyName) {
		SnapshotCopies snapshotCopies = new SnapshotCopies();

		List<String> snapshotIdsInter = new ArrayList<String>();

		List<NetappCatalogSnapshotsWrapper> catalogSnapshotsWrapperList = new ArrayList<NetappCatalogSnapshotsWrapper>();

		long length = 0;

		// Query the catalog in batches so the filter does not grow too long
		for (String snapshotId : snapshotIds) {
			// A batch is sent as soon as the summed id length passes 500. With 36-character ids,
			// 13 ids total 468 and 14 total 504, so each batch holds 14 ids.
			length += snapshotId.length();
			snapshotIdsInter.add(snapshotId);

			if (length > 500) {
				String filter = "[{\"property\":\"" + propertyName + "\",\"op\":\"IN\",\"value\":"
						+ createSnapshotQueryParameter(snapshotIdsInter) + "},{\"property\":\"flags\",\"op\":\"=\",\"value\":\"0\"}]";

				NetappCatalogSnapshotsWrapper catalogSnapshotsWrapper = catalogRestClient.getObjectsWithFilter(sessionId,
						snapshot_attribute, filter, NetappCatalogSnapshotsWrapper.class);

				catalogSnapshotsWrapperList.add(catalogSnapshotsWrapper);

				// Both the counter and the list reset after each request, so every id goes into
				// exactly one batch.
				length = 0;
				snapshotIdsInter.clear();
			}
		}

		// Sends the remainder that never crossed the threshold, such as the last 2 of 30 ids of 36
		// characters each.
		if (!snapshotIdsInter.isEmpty()) {
			String filter = "[{\"property\":\"" + propertyName + "\",\"op\":\"IN\",\"value\":"
					+ createSnapshotQueryParameter(snapshotIdsInter) + "},{\"property\":\"flags\",\"op\":\"=\",\"value\":\"0\"}]";

			NetappCatalogSnapshotsWrapper catalogSnapshotsWrapper = catalogRestClient.getObjectsWithFilter(sessionId,
					snapshot_attribute, filter, NetappCatalogSnapshotsWrapper.class);

			catalogSnapshotsWrapperList.add(catalogSnapshotsWrapper);
		}

		for (NetappCatalogSnapshotsWrapper catalogSnapshotsWrapper : catalogSnapshotsWrapperList) {
			// A null response or a response without children contributes no snapshots; the other
			// batches still count.
			if (catalogSnapshotsWrapper == null || catalogSnapshotsWrapper.getChildren() == null) {
				// not found
			} else {

				for (NetappCatalogObjectWrapper<NetappSnapshot> snapshotWrapper : catalogSnapshotsWrapper.getChildren()) {

					NetappSnapshot snapshot = snapshotWrapper.getProperties().getItem();
					// The catalog keys are copied onto the snapshot before the protection info
					// check, so even skipped snapshots are modified.
					snapshot.setPrimaryKey(snapshotWrapper.getProperties().getPk());
					snapshot.setParentPrimaryKey(snapshotWrapper.getProperties().getParentPk());
					ProtectionInfo protectionInfo = snapshot.getProtectionInfo();

					// Snapshots without protection info have no policy or session data to group
					// by, so they are left out of every copy.
					if (snapshot.getProtectionInfo() == null) {
						continue;
					}

					SnapshotInfo snapshotInfo = new SnapshotInfo();
					snapshotInfo.setPolicyName(protectionInfo.getPolicyName());
					snapshotInfo.setSubPolicyName(protectionInfo.getSubPolicyName());
					snapshotInfo.setSubPolicyType(protectionInfo.getSubPolicyType());
					snapshotInfo.setProtectionTime(protectionInfo.getProtectionTime());
					snapshotInfo.setSessionId(snapshot.getSessionId());
					snapshotInfo.setPrimaryKey(snapshot.getPrimaryKey());
					snapshotInfo.setVersionUuid(snapshot.getVersionUUID());

					NetappVolumeInfo dstVolInfo = new NetappVolumeInfo();
					dstVolInfo.setNodeName(snapshot.getHost());
					dstVolInfo.setVolumeName(snapshot.getVolume());
					dstVolInfo.setvServerName(snapshot.getVserver());
					String providerNodeId = snapshot.getProviderNodeId();
					if (providerNodeId != null) {
						// A non-numeric provider node id makes Long.parseLong throw
						// NumberFormatException, which aborts the whole call.
						dstVolInfo.setNodeId(Long.parseLong(providerNodeId));
					}
					dstVolInfo.setVolumePk(snapshot.getParentPrimaryKey());
					dstVolInfo.setSnapshotName(snapshot.getName());
					dstVolInfo.setSiteId(snapshot.getSiteId());

					NetappVolumeInfo srcVolInfo = null;
					ProtectionInfo.VolumeInfo primaryVolInfo = protectionInfo.getPrimaryVolumeInfo();

					// Without primary volume info the snapshot itself is the primary copy.
					if (primaryVolInfo == null) {
						// Source and destination are then the same object, so changing one changes
						// the other.
						srcVolInfo = dstVolInfo;
						snapshotInfo.setPrimary(true);
					} else {
						srcVolInfo = new NetappVolumeInfo();
						srcVolInfo.setNodeName(primaryVolInfo.getNodeName());
						srcVolInfo.setVolumeName(primaryVolInfo.getName());
						srcVolInfo.setvServerName(primaryVolInfo.getVserverName());
						providerNodeId = primaryVolInfo.getProviderNodeId();
						if (providerNodeId != null) {
							srcVolInfo.setNodeId(Long.parseLong(providerNodeId));
						}
						// The source snapshot name and site id are set only when replication info
						// is present; otherwise they stay null.
						srcVolInfo.setVolumePk(primaryVolInfo.getPrimaryKey());

						ReplicationInfo replInfo = protectionInfo.getReplicationInfo();
						if (replInfo != null) {
							srcVolInfo.setSnapshotName(replInfo.getSourceSnapshot());
							srcVolInfo.setSiteId(replInfo.getSourceSiteId());
						}
					}

					snapshotInfo.setSrcVolume(srcVolInfo);
					snapshotInfo.setDestVolume(dstVolInfo);

					snapshotCopies.addSnapshot(snapshotInfo);
				}
			}
		}

		return snapshotCopies.getVersionCopies();
	}

	/**
	 * Builds a JSON array of quoted ids, for example ["a","b"], or [] for an empty list. A null id
	 * is appended as the text null inside quotes.
	 */
	private String createSnapshotQueryParameter(List<String> snapshotIds) {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		StringBuilder sbIds = new StringBuilder();
		for (String id : snapshotIds) {
			if (sbIds.length() > 0) {
				sbIds.append(",");
			}
			// Escape characters that would break out of the JSON string
			String escapedId = id == null ? null : id.replace("\\", "\\\\").replace("\"", "\\\"");
			sbIds.append("\"").append(escapedId).append("\"");
		}
		sb.append(sbIds);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Groups snapshots by session id and sub-policy name; each group becomes one VersionCopy.
	 */
	public static class SnapshotCopies {
		/**
		 * A HashMap, so the order of the returned copies is not defined.
		 */
		private Map<String, List<SnapshotInfo>> copies = new HashMap<String, List<SnapshotInfo>>();

		public void addSnapshot(SnapshotInfo snapshotInfo) {
			long sessionId = snapshotInfo.getSessionId();
			String subPolicyName = snapshotInfo.getSubPolicyName();
			// Session 42 with sub-policy "daily" gives the key "42_daily". A null sub-policy gives
			// "42_null".
			String key = String.valueOf(sessionId) + "_" + subPolicyName;
			List<SnapshotInfo> snapshots = copies.get(key);
			if (snapshots == null) {
				snapshots = new ArrayList<SnapshotInfo>();
				copies.put(key, snapshots);
			}
			snapshots.add(snapshotInfo);
		}

		/**
		 * Every map entry has at least one snapshot, because addSnapshot creates a list only when
		 * adding to it, so oneSnapshot below is never null.
		 */
		public List<VersionCopy> getVersionCopies() {
			List<VersionCopy> versionCopies = new ArrayList<VersionCopy>();

			for (Map.Entry<String, List<SnapshotInfo>> copy : copies.entrySet()) {
				VersionCopy versionCopy = new VersionCopy();
				List<SnapshotInfo> snapshots = copy.getValue();
				List<Object> mappings = new ArrayList<Object>();

				SnapshotInfo oneSnapshot = null;
				StringBuilder sbId = new StringBuilder();
				for (SnapshotInfo snapshotInfo : snapshots) {
					if (oneSnapshot == null) {
						oneSnapshot = snapshotInfo;
					}
					CopyInfo copyInfo = new CopyInfo();
					copyInfo.setSource(snapshotInfo.getSrcVolume());
					copyInfo.setDestination(snapshotInfo.getDestVolume());
					copyInfo.setSnapshotVersionUuid(snapshotInfo.getVersionUuid());

					mappings.add(copyInfo);
					if (sbId.length() > 0) {
						sbId.append("_");
					}
					// The copy id joins the primary keys in insertion order, for example
					// "pk1_pk2". getVersionCopy splits this form back into keys.
					sbId.append(snapshotInfo.getPrimaryKey());
				}
				versionCopy.setId(sbId.toString());
				// Policy fields and the primary flag come from the first snapshot of the group.
				// Copy time reuses the protection time.
				VersionCopy.ProtectionInfo protectionInfo = new VersionCopy.ProtectionInfo();
				protectionInfo.setPolicyName(oneSnapshot.getPolicyName());
				protectionInfo.setSubPolicyName(oneSnapshot.getSubPolicyName());
				protectionInfo.setSubPolicyType(oneSnapshot.getSubPolicyType());
				protectionInfo.setProtectionTime(oneSnapshot.getProtectionTime());
				protectionInfo.setCopyTime(oneSnapshot.getProtectionTime());
				versionCopy.setPrimary(oneSnapshot.isPrimary());
				versionCopy.setProtectionInfo(protectionInfo);
				versionCopy.setMappings(mappings);

				versionCopies.add(versionCopy);
			}

			return versionCopies;
		}
	}

	/**
	 * One mapping of a version copy: the snapshot's source volume, its destination volume and the
	 * snapshot's version UUID.
	 */
	public static class CopyInfo {
		private String snapshotVersionUuid;
		private NetappVolumeInfo source;
		private NetappVolumeInfo destination;

		public String getSnapshotVersionUuid() {
			return snapshotVersionUuid;
		}

		public void setSnapshotVersionUuid(String snapshotId) {
			this.snapshotVersionUuid = snapshotId;
		}

		public NetappVolumeInfo getSource() {
			return source;
		}

		public void setSource(NetappVolumeInfo source) {
			this.source = source;
		}

		public NetappVolumeInfo getDestination() {
			return destination;
		}

		public void setDestination(NetappVolumeInfo destination) {
			this.destination = destination;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("source:" + source);
			sb.append("destination:" + destination);
			return sb.toString();

		}
	}

	/**
	 * Location of one volume or snapshot copy. nodeId stays 0 when no provider node id was parsed.
	 */
	public static class NetappVolumeInfo {
		private String nodeName;
		private long nodeId;
		private String vServerName;
		private String volumeName;
		private String volumePk;
		private String snapshotName;
		private String siteId;

		public String getNodeName() {
			return nodeName;
		}

		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}

		public long getNodeId() {
			return nodeId;
		}

		public void setNodeId(long nodeId) {
			this.nodeId = nodeId;
		}

		public String getvServerName() {
			return vServerName;
		}

		public void setvServerName(String vServerName) {
			this.vServerName = vServerName;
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

		public String getSnapshotName() {
			return snapshotName;
		}

		public void setSnapshotName(String snapshotName) {
			this.snapshotName = snapshotName;
		}

		public String getSiteId() {
			return siteId;
		}

		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("node:" + nodeName);
			sb.append(",vserver:" + vServerName);
			sb.append(",volume:" + volumeName);
			return sb.toString();

		}
	}

	/**
	 * Per-snapshot record built in getSnapshotVersionCopies and grouped by SnapshotCopies.
	 */
	public static class SnapshotInfo {
		private String policyName;
		private String subPolicyName;
		private String subPolicyType;
		private long sessionId;
		private long protectionTime;
		private boolean primary;
		private String pk;
		private String versionUuid;

		private NetappVolumeInfo srcVolume;
		private NetappVolumeInfo destVolume;

		public String getPolicyName() {
			return policyName;
		}

		public void setPolicyName(String policyName) {
			this.policyName = policyName;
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

		public void setSubPolicyType(String subPolicyType) {
			this.subPolicyType = subPolicyType;
		}

		public long getSessionId() {
			return sessionId;
		}

		public void setSessionId(long sessionId) {
			this.sessionId = sessionId;
		}

		public long getProtectionTime() {
			return protectionTime;
		}

		public void setProtectionTime(long protectionTime) {
			this.protectionTime = protectionTime;
		}

		public String getVersionUuid() {
			return versionUuid;
		}

		public void setVersionUuid(String versionUuid) {
			this.versionUuid = versionUuid;
		}

		public NetappVolumeInfo getSrcVolume() {
			return srcVolume;
		}

		public void setSrcVolume(NetappVolumeInfo srcVolume) {
			this.srcVolume = srcVolume;
		}

		public NetappVolumeInfo getDestVolume() {
			return destVolume;
		}

		public void setDestVolume(NetappVolumeInfo destVolume) {
			this.destVolume = destVolume;
		}

		public boolean isPrimary() {
			return primary;
		}

		public void setPrimary(boolean primary) {
			this.primary = primary;
		}

		/**
		 * Private, but still readable by the enclosing class, which uses it for the copy id and
		 * mapping keys.
		 */
		private String getPrimaryKey() {
			return pk;
		}

		private void setPrimaryKey(String pk) {
			this.pk = pk;
		}
	}
}
