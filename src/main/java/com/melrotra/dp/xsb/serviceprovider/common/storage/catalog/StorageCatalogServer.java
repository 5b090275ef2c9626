/*
 * Holds only the id of the storage a server belongs to, beyond DTOProviderBase.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class StorageCatalogServer extends DTOProviderBase {

	private String storageId;

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}
}
