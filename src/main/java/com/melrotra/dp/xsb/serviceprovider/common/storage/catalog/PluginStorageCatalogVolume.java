/*
 * Holds the catalog fields that locate a storage volume: its storage, server and storage type,
 * plus the volume id, all plain strings stored as given. It extends DTOProviderBase directly
 * rather than StorageCatalogObject. That is why it declares the storage, server and type fields
 * itself, where StorageCatalogVolume inherits them.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * A storage volume that a protection selects, as the catalog records it.
 */
public class PluginStorageCatalogVolume extends DTOProviderBase {

	private String storageId;
	private String storageServerId;
	private String storageType;
	private String storageVolumeId;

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

	public String getStorageVolumeId() {
		return storageVolumeId;
	}

	public void setStorageVolumeId(String storageVolumeId) {
		this.storageVolumeId = storageVolumeId;
	}
}
