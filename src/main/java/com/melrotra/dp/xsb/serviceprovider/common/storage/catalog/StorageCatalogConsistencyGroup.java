package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

/**
 * A consistency group of a storage server as the catalog records it.
 */
public class StorageCatalogConsistencyGroup extends StorageCatalogObject {

	private String storageConsistencyGroupId;

	public String getStorageConsistencyGroupId() {
		return storageConsistencyGroupId;
	}

	public void setStorageConsistencyGroupId(String storageConsistencyGroupId) {
		this.storageConsistencyGroupId = storageConsistencyGroupId;
	}
}
