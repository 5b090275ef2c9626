package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A replication between two storage objects as the catalog records it.
 */
public class StorageCatalogReplication extends DTOProviderBase {

	private String storageId;
	private String storageServerId;
	private String storageType;
	private String replicationId;
	private String replicationObjectType;
	private String sourceObjectId;
	private String sourceObjectName;
	private String targetObjectId;

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	public String getStorageServerId() {
		return storageServerId;
	}

	public void setStorageServerId(String storageServerId) {
		this.storageServerId = storageServerId;
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

	public String getReplicationId() {
		return replicationId;
	}

	public void setReplicationId(String replicationId) {
		this.replicationId = replicationId;
	}

	public String getReplicationObjectType() {
		return replicationObjectType;
	}

	public void setReplicationObjectType(String replicationObjectType) {
		this.replicationObjectType = replicationObjectType;
	}

	public String getSourceObjectId() {
		return sourceObjectId;
	}

	public void setSourceObjectId(String sourceObjectId) {
		this.sourceObjectId = sourceObjectId;
	}

	public String getSourceObjectName() {
		return sourceObjectName;
	}

	public void setSourceObjectName(String sourceObjectName) {
		this.sourceObjectName = sourceObjectName;
	}

	public String getTargetObjectId() {
		return targetObjectId;
	}

	public void setTargetObjectId(String targetObjectId) {
		this.targetObjectId = targetObjectId;
	}
}
