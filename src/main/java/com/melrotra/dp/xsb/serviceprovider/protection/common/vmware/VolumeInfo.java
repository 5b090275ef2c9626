/*
 * Holds what the protection code knows about one storage volume: where it sits (junction path,
 * vServer, node, host), whether it was snapshotted, its sub-policy settings, and the volume and
 * snapshot objects of whichever provider backs it, whether generic storage, cloud, NetApp or EMC
 * VNX. Only the name, and optionally the junction path and vServer, come through the constructors.
 * Everything else is filled in later through setters and stays null or false until then. Two
 * records count as the same volume when getNameAndVServer yields the same string, which is what
 * lets them serve as set members and map keys.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common.vmware;

import com.melrotra.dp.xsb.cloud.types.CloudSnapshot;
import com.melrotra.dp.xsb.cloud.types.CloudVolume;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXFileSystem;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXLun;
import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;

import java.util.ArrayList;
import java.util.List;

/**
 * Identity (equals and hashCode) comes from name and vServer only; every other field is ignored.
 */
public class VolumeInfo {
	private String name;
	private String junctionPath;
	private String vServer;
	private boolean snapshotted;
	private String nodeId; // ID of the node that the volume is located

	private String hostName; // host that the volume belongs to

	private String snapshotReplicationId; // Id used to lookup whether the
											// volume is replicated
	private StorageConsistencyGroup storageConsistencyGroup;
	private StorageConsistencyGroupSnapshot storageConsistencyGroupSnapshot;
	private StorageVolume storageVolume;
	private StorageSnapshot storageSnapshot;
	private String mappedHostName;
	private boolean vadpTargetVolume;
	
	private String subPolicyName;
	private String subPolicyType;
	private String subPolicySubType;
	
	private StorageVolume incFcVolume;
	/**
	 * Links this record to another VolumeInfo. toString, equals and hashCode never follow this
	 * link, so a chain or loop of these links cannot recurse there.
	 */
	private VolumeInfo incFcVolInfo;
	
	private CloudVolume cloudVolume;
	private CloudSnapshot cloudSnapshot;
	/**
	 * The NetApp volume and snapshot sit beside the generic storage volume and snapshot, and
	 * nothing here keeps the two sets consistent with each other.
	 */
	private NetappVolume netappVolume;
	private EMCVNXLun emcVnxLun;
	private EMCVNXFileSystem emcVnxFileSystem;
	private EMCVNXSnapshot emcVnxSnapshot;
	private NetappSnapshot netappSnapshot;
	
	private StorageVolume mirrorTargetVolume;
	
	/**
	 * Apart from the name and location strings, this is the only field the constructors
	 * initialise. The getter hands out this same list, so labels a caller adds land in this
	 * record.
	 */
	private List<String> snapLabels;
	
	
	/**
	 * snapLabels starts as an empty list. setSnapLabels can still replace it with null.
	 */
	public VolumeInfo(String name) {
		super();
		this.name = name;
		this.snapLabels = new ArrayList<String>();
	}

	/**
	 * Records built as new VolumeInfo("vol1", "/a", "svm1") and new VolumeInfo("vol1", "/b",
	 * "svm1") are equal, because the junction path plays no part in the key.
	 */
	public VolumeInfo(String name, String junctionPath, String vServer) {
		// Delegates so snapLabels is initialised for this constructor as well.
		this(name);
		this.junctionPath = junctionPath;
		this.vServer = vServer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJunctionPath() {
		return junctionPath;
	}

	public void setJunctionPath(String junctionPath) {
		this.junctionPath = junctionPath;
	}

	public String getVServer() {
		return vServer;
	}

	public void setVServer(String vServer) {
		this.vServer = vServer;
	}

	/**
	 * Starts false, since neither constructor sets it; the VADP target flag also starts false.
	 */
	public boolean isSnapshotted() {
		return snapshotted;
	}

	public void setSnapshotted(boolean snapshotted) {
		this.snapshotted = snapshotted;
	}

	public StorageVolume getStorageVolume() {
		return storageVolume;
	}

	public void setStorageVolume(StorageVolume volume) {
		this.storageVolume = volume;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String id) {
		this.nodeId = id;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * name must not be null, since new StringBuilder(null) throws NullPointerException, and
	 * hashCode and equals would then fail. The parts are joined without a separator, so name "ab"
	 * with vServer "c" gives the same key as name "a" with vServer "bc": "abc".
	 */
	private String getNameAndVServer() {
		StringBuilder nameAndVServer = new StringBuilder(this.name);
		// Without this guard, append would add the text "null", so name "vol1" with no vServer
		// would give the key "vol1null". With the guard that key is just "vol1", and with vServer
		// "svm1" it is "vol1svm1".
		if (this.vServer != null) {
			nameAndVServer.append(this.vServer);
		}
		return nameAndVServer.toString();
	}

	public StorageSnapshot getStorageSnapshot() {
		return this.storageSnapshot;
	}

	public void setStorageSnapshot(StorageSnapshot storageSnapshot) {
		this.storageSnapshot = storageSnapshot;
	}

	public String getMappedHostName() {
		return mappedHostName;
	}

	public void setMappedHostName(String mappedHostName) {
		this.mappedHostName = mappedHostName;
	}

	public boolean IsVadpTargetVolume() {
		return vadpTargetVolume;
	}

	public void setVadpTargetVolume(boolean vadpTargetVolume) {
		this.vadpTargetVolume = vadpTargetVolume;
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

	public String getSubPolicySubType() {
		return subPolicySubType;
	}

	public void setSubPolicySubType(String subPolicySubType) {
		this.subPolicySubType = subPolicySubType;
	}
	
	public StorageVolume getIncFcVolume() {
		return incFcVolume;
	}

	public void setIncFcVolume(StorageVolume incFcVolume) {
		this.incFcVolume = incFcVolume;
	}

	public StorageVolume getMirrorTargetVolume() {
		return mirrorTargetVolume;
	}

	public void setMirrorTargetVolume(StorageVolume volume) {
		this.mirrorTargetVolume = volume;
	}

	/**
	 * Null junction path and vServer are left out rather than printed as "null".
	 */
	@Override
	public String toString() {
		// For name "vol1", junction path "/vol1" and vServer "svm1" the result is "name:vol1
		// junction path:/vol1 vServer:svm1". No provider objects, flags or labels are included.
		final StringBuilder sb = new StringBuilder();
		sb.append("name:");
		// Unlike equals and hashCode, this does not go through getNameAndVServer, so a null name
		// prints as "name:null" instead of throwing.
		sb.append(name);
		if (junctionPath != null) {
			sb.append(" junction path:");
			sb.append(junctionPath);
		}
		if (vServer != null) {
			sb.append(" vServer:");
			sb.append(vServer);
		}

		return sb.toString();
	}

	/**
	 * Built from the same key as equals. Changing name or vServer through the setters changes the
	 * hash, so an instance must not be changed while it is in a HashSet or used as a HashMap key.
	 */
	@Override
	public int hashCode() {
		return getNameAndVServer().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// An instance of any subclass passes this check and is then compared by key alone.
		if (!(obj instanceof VolumeInfo)) {
			return false;
		} else {
			// Returns early when comparing with itself, before either key string is built.
			if (obj == this) {
				return true;
			}
			final VolumeInfo rhs = (VolumeInfo) obj;
			// Each side builds its key afresh, so a name or vServer changed through the setters
			// takes effect in the very next comparison.
			return getNameAndVServer().equals(rhs.getNameAndVServer());
		}

	}

	public VolumeInfo getIncFcVolInfo() {
		return incFcVolInfo;
	}

	public void setIncFcVolInfo(VolumeInfo incFcVolInfo) {
		this.incFcVolInfo = incFcVolInfo;
	}

	public void setCloudSnapshot(CloudSnapshot cloudSnapshot) {
		this.cloudSnapshot = cloudSnapshot;
	}
	
	public EMCVNXLun getEmcVnxLun() {
		return emcVnxLun;
	}

	public void setEmcVnxLun(EMCVNXLun emcVnxLun) {
		this.emcVnxLun = emcVnxLun;
	}

	public EMCVNXFileSystem getEmcVnxFileSystem() {
		return emcVnxFileSystem;
	}

	public void setEmcVnxFileSystem(EMCVNXFileSystem emcVnxFileSystem) {
		this.emcVnxFileSystem = emcVnxFileSystem;
	}

	public void setEmcVnxSnapshot(EMCVNXSnapshot emcVnxSnapshot) {
		this.emcVnxSnapshot = emcVnxSnapshot;
	}

	public CloudVolume getCloudVolume() {
		return cloudVolume;
	}

	public void setCloudVolume(CloudVolume cloudVolume) {
		this.cloudVolume = cloudVolume;
	}

	public CloudSnapshot getCloudSnapshot() {
		return this.cloudSnapshot;
	}
	
	public String getSnapshotReplicationId() {
		return snapshotReplicationId;
	}

	public void setSnapshotReplicationId(String snapshotReplicationId) {
		this.snapshotReplicationId = snapshotReplicationId;
	}

	public StorageConsistencyGroup getStorageConsistencyGroup() {
		return storageConsistencyGroup;
	}

	public void setStorageConsistencyGroup(StorageConsistencyGroup storageConsistencyGroup) {
		this.storageConsistencyGroup=storageConsistencyGroup;
	}

	public StorageConsistencyGroupSnapshot getStorageConsistencyGroupSnapshot() {
		return this.storageConsistencyGroupSnapshot;
	}

	public void setStorageConsistencyGroupSnapshot(StorageConsistencyGroupSnapshot storageConsistencyGroupSnapshot) {
		this.storageConsistencyGroupSnapshot=storageConsistencyGroupSnapshot;
	}

	public List<String> getSnapLabels() {
		return snapLabels;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes the caller makes to it
	 * show up here.
	 */
	public void setSnapLabels(List<String> snapLabels) {
		this.snapLabels = snapLabels;
	}

	public NetappVolume getNetappVolume() {
		return netappVolume;
	}

	public void setNetappVolume(NetappVolume netappVolume) {
		this.netappVolume = netappVolume;
	}

	public NetappSnapshot getNetappSnapshot() {
		return netappSnapshot;
	}

	public void setNetappSnapshot(NetappSnapshot netappSnapshot) {
		this.netappSnapshot = netappSnapshot;
	}
}
