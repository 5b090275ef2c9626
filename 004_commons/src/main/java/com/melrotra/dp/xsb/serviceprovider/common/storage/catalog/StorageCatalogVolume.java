package com.melrotra.dp.xsb.serviceprovider.common.storage.catalog;

/**
 * A storage volume as the catalog records it.
 */
public class StorageCatalogVolume extends StorageCatalogObject {

	private String storageVolumeId;

	public String getStorageVolumeId() {
		return storageVolumeId;
	}

	public void setStorageVolumeId(String storageVolumeId) {
		this.storageVolumeId = storageVolumeId;
	}
}
