/*
 * Records one replication beyond the storage, server and type inherited from StorageCatalogObject.
 * It holds the replication's own id, its object type and replication type, the source and target
 * objects by id and name, the storage and server of each side, and a partner id. Every field is a
 * plain string that its setter stores unchecked, so any may be null. The inherited storage fields
 * are separate from the source and target ones, and nothing here ties them together.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

/**
 * A replication between two storage objects as the catalog records it.
 */
public class StorageCatalogReplication extends StorageCatalogObject {

	/**
	 * Id of the replication itself, distinct from the ids of the source and target objects it
	 * links.
	 */
	private String replicationId;
	/**
	 * replicationObjectType and the later replicationType are two separate values; no code here
	 * relates them.
	 */
	private String replicationObjectType;
	private String sourceObjectId;
	private String sourceObjectName;
	private String targetObjectId;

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

	/**
	 * Each side carries its own storage and server ids, so source and target may name different
	 * storages. The source server field keeps the spelling sourceStoragerServerId in its getter
	 * and setter.
	 */
	private String sourceStorageId;
	private String sourceStoragerServerId;
	private String targetStorageId;
	private String targetStorageServerId;
	/**
	 * Pairs with targetObjectId as sourceObjectName pairs with sourceObjectId.
	 */
	private String targetObjectName;
	private String replicationType;
	private String partnerId;

	public String getSourceStorageId() {
		return sourceStorageId;
	}

	public void setSourceStorageId(String sourceStorageId) {
		this.sourceStorageId = sourceStorageId;
	}
	public String getSourceStoragerServerId() {
		return sourceStoragerServerId;
	}

	public void setSourceStoragerServerId(String sourceStoragerServerId) {
		this.sourceStoragerServerId = sourceStoragerServerId;
	}
	public String getTargetStorageId() {
		return targetStorageId;
	}

	public void setTargetStorageId(String targetStorageId) {
		this.targetStorageId = targetStorageId;
	}
	public String getTargetStorageServerId() {
		return targetStorageServerId;
	}

	public void setTargetStorageServerId(String targetStorageServerId) {
		this.targetStorageServerId = targetStorageServerId;
	}
	public String getTargetObjectName() {
		return targetObjectName;
	}

	public void setTargetObjectName(String targetObjectName) {
		this.targetObjectName = targetObjectName;
	}
	public String getReplicationType() {
		return replicationType;
	}

	public void setReplicationType(String replicationType) {
		this.replicationType = replicationType;
	}
	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
}
