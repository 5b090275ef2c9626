package com.melrotra.dp.xsb.emcvnxprovider.type;

/**
 * Stands in for a data type of the VNX unified storage provider library, which does not ship
 * with this back end: a replication session to create.
 */
public class EMCVNXStorageResourceReplicationCreateParam {

	private String name;
	private ObjectReferenceWithId srcStorageResource;
	private String dstStorageResourceId;
	private ObjectReferenceWithId remoteSystem;
	private int maxTimeOutOfSync;

	public void setName(String name) {
		this.name = name;
	}

	public void setSrcStorageResource(ObjectReferenceWithId srcStorageResource) {
		this.srcStorageResource = srcStorageResource;
	}

	public void setDstStorageResourceId(String dstStorageResourceId) {
		this.dstStorageResourceId = dstStorageResourceId;
	}

	public void setRemoteSystem(ObjectReferenceWithId remoteSystem) {
		this.remoteSystem = remoteSystem;
	}

	public void setMaxTimeOutOfSync(int maxTimeOutOfSync) {
		this.maxTimeOutOfSync = maxTimeOutOfSync;
	}
}
