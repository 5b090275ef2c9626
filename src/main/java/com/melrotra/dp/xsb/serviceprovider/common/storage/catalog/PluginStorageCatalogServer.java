/*
 * Holds a catalog record of a storage server as four string properties (storage id, server id,
 * storage type and host address), each read and written through its own getter and setter.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A storage server that a protection selects, as the catalog records it.
 */
public class PluginStorageCatalogServer extends DTOProviderBase {

	/**
	 * Every field starts null and each getter returns whatever its setter last stored, since no
	 * setter checks its value.
	 */
	private String storageId;
	private String storageServerId;
	private String storageType;
	private String hostAddress;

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

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}
}
