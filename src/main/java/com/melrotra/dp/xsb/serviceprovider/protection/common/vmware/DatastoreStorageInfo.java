/*
 * Records one vSphere datastore: its name, MOR and storage descriptor, status flags that callers
 * set, sub-policy strings, and where its data lives. Each addControllerAndVolume overload wraps a
 * storage server, NetApp node, EMC VNX node or cloud provider node with a volume. The overload
 * appends the result to controllerAndVolumes and returns the same object. Callers can then map
 * disk names to that entry with addToDiskStorageMap and look it up later with getStorageForDisk.
 * toString reports the volume list under a label that depends on whether the datastore is
 * resolved.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common.vmware;

import com.melrotra.dp.xsb.cloud.types.CloudProviderNode;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastoreStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatastoreStorageInfo {
	private String datastoreMOR;
	private String name;
	private VsphereDatastoreStorage datastoreStorage;

	/**
	 * All these flags start false and change only through their setters. Nothing in this class
	 * derives one from another.
	 */
	private boolean resolved;
	private boolean protetableBySnapshot;
	private boolean protetableByCBT;
	private boolean prottected;
	private boolean isIAMounted;
	
	private String subPolicyName;
	private String subPolicyType;
	private String subPolicySubType;

	
	// It indicates the storage location of the Datastore
	// mapping the datastore to storage volume
	private List<StorageControllerAndVolume> controllerAndVolumes = new ArrayList<StorageControllerAndVolume>();
	// Map disk to exposed storage volume.
	private Map<String, StorageControllerAndVolume> diskStorageMap = new HashMap<String, StorageControllerAndVolume>();
	
	public DatastoreStorageInfo(String name, String mor, VsphereDatastoreStorage dsStorage) {
		this.name = name;
		this.datastoreMOR = mor;
		this.datastoreStorage = dsStorage;
	}
	
	public String getName() {
		return name;
	}

	public String getDatastoreMOR() {
		return datastoreMOR;
	}

	public VsphereDatastoreStorage getDatastoreStorage() {
		return datastoreStorage;
	}
	
	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}
	
	public boolean isResolved() {
		return resolved;
	}
	
	
	public boolean isProtectableBySnapshot() {
		return protetableBySnapshot;
	}
	public void setProtectableBySnapshot(boolean protectable) {
		this.protetableBySnapshot = protectable;
	}
	
	
	public boolean isProtectableByCBT() {
		return protetableByCBT;
	}
	public void setProtectableByCBT(boolean protectable) {
		this.protetableByCBT = protectable;
	}

	public boolean isProtected() {
		return prottected;
	}
	public void setProtected(boolean prottected) {
		this.prottected = prottected;
	}

	public List<StorageControllerAndVolume> getControllerAndVolumes() {
		return controllerAndVolumes;
	}

	// Storage server config
	public StorageControllerAndVolume addControllerAndVolume(StorageServer server, VolumeInfo volumeInfo) {
		StorageControllerAndVolume scAndVol = new StorageControllerAndVolume(server, volumeInfo);
		this.controllerAndVolumes.add(scAndVol);
		return scAndVol;
	}
	
	// NetApp controller config
	public StorageControllerAndVolume addControllerAndVolume(NetappNode netappNode, VolumeInfo volumeInfo) {
		StorageControllerAndVolume scAndVol = new StorageControllerAndVolume(netappNode, volumeInfo);
		this.controllerAndVolumes.add(scAndVol);
		return scAndVol;
	}

	// EMC VNX system config
	public StorageControllerAndVolume addControllerAndVolume(EMCVNXProviderNode emcVnxNode, VolumeInfo volumeInfo) {
		StorageControllerAndVolume scAndVol = new StorageControllerAndVolume(emcVnxNode, volumeInfo);
		this.controllerAndVolumes.add(scAndVol);
		return scAndVol;
	}

	/**
	 * Clears only the list. Disk mappings that point at the removed entries stay in diskStorageMap
	 * until removeAllDiskStorageMap is called.
	 */
	public void removeAllControllerAndVolume() {
		controllerAndVolumes.clear();
	}

	public void removeAllDiskStorageMap() {
		diskStorageMap.clear();
	}

	// Cloud config
	public StorageControllerAndVolume addControllerAndVolume(CloudProviderNode cloudProvider, VolumeInfo volumeInfo) {
		StorageControllerAndVolume scAndVol = new StorageControllerAndVolume(cloudProvider, volumeInfo);
		this.controllerAndVolumes.add(scAndVol);
		return scAndVol;
	}
	
	/**
	 * A repeated disk key replaces its earlier mapping.
	 */
	public void addToDiskStorageMap(String disk, StorageControllerAndVolume ctrlAndVolume) {
		diskStorageMap.put(disk, ctrlAndVolume);
	}
	
	/**
	 * Returns null for a disk that was never mapped.
	 */
	public StorageControllerAndVolume getStorageForDisk(String disk) {
		return diskStorageMap.get(disk);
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

	/**
	 * Each constructor sets either the storage server, the NetApp controller or the cloud provider node. The setters can
	 * set both, and then getServerName reports the storage server.
	 */
	public static class StorageControllerAndVolume {
		/**
		 * The constructors set volumeInfo and exactly one of the four node fields. Only
		 * storageServer and cloudProviderNode can be changed afterwards through setters.
		 */
		private VolumeInfo volumeInfo;
		private StorageServer storageServer;
		private CloudProviderNode cloudProviderNode;
		private NetappNode netappStorageController;
		private EMCVNXProviderNode emcVnxProviderNode;

		public StorageControllerAndVolume(StorageServer server, VolumeInfo volumeInfo) {
			this.storageServer = server;
			this.volumeInfo = volumeInfo;
		}
		
		public StorageControllerAndVolume(NetappNode netappNode, VolumeInfo volumeInfo) {
			this.netappStorageController = netappNode;
			this.volumeInfo = volumeInfo;
		}

		public StorageControllerAndVolume(EMCVNXProviderNode emcVnxNode, VolumeInfo volumeInfo) {
			this.emcVnxProviderNode = emcVnxNode;
			this.volumeInfo = volumeInfo;
		}

		public EMCVNXProviderNode getEmcVnxProviderNode() {
			return emcVnxProviderNode;
		}

		public NetappNode getNetappStorageController() {
			return netappStorageController;
		}

		public StorageControllerAndVolume(CloudProviderNode cloudProvider, VolumeInfo volumeInfo) {
			this.cloudProviderNode = cloudProvider;
			this.volumeInfo = volumeInfo;
		}

		public VolumeInfo getVolumeInfo() {
			return volumeInfo;
		}

		public void setVolumeInfo(VolumeInfo volumeInfo) {
			this.volumeInfo = volumeInfo;
		}

		public StorageServer getStorageServer() {
			return storageServer;
		}

		public void setStorageServer(StorageServer storageServer) {
			this.storageServer = storageServer;
		}
		
		public CloudProviderNode getCloudSGProviderNode() {
			return cloudProviderNode;
		}

		public void setCloudSGProviderNode(CloudProviderNode providerNode) {
			this.cloudProviderNode = providerNode;
		}

		/**
		 * Checks the node fields in a fixed order: storage server, NetApp, cloud, then EMC VNX.
		 * For example, a cloud-built entry given a server through setStorageServer reports the
		 * server's name. It returns null when none is set.
		 */
		public String getServerName() {
			if ( storageServer != null ) {
				return storageServer.getName();
			} else if ( netappStorageController != null ) {
				return netappStorageController.getName();
			} else if ( cloudProviderNode != null ) {
				return cloudProviderNode.getName();
			} else if ( emcVnxProviderNode != null ) {
				return emcVnxProviderNode.getName();
			} else {				
				return null;
			}
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Controller:");
			sb.append(" Volume info:");
			sb.append(volumeInfo.toString());
			return sb.toString();
		}
		
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Name:");
		sb.append(name);
		sb.append("mor:");
		sb.append(datastoreMOR);
		sb.append("storage info:");
		sb.append(datastoreStorage);
		if(resolved) {
			sb.append(" Resolved to:" );
			sb.append(controllerAndVolumes);
		} else {
			sb.append("Not resolved to a storage controller:");
			sb.append(controllerAndVolumes);
		}
		return sb.toString();
	}

	public boolean isIAMounted() {
		return isIAMounted;
	}

	public void setIAMounted(boolean isIAMounted) {
		this.isIAMounted = isIAMounted;
	}

	
}
