package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A consistency group of a storage server as the catalog records it.
 */
public class StorageCatalogConsistencyGroup extends DTOProviderBase {

	private String storageId;
	private String storageServerId;
	private String storageType;
	private String storageConsistencyGroupId;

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

	public String getStorageConsistencyGroupId() {
		return storageConsistencyGroupId;
	}

	public void setStorageConsistencyGroupId(String storageConsistencyGroupId) {
		this.storageConsistencyGroupId = storageConsistencyGroupId;
	}
}
