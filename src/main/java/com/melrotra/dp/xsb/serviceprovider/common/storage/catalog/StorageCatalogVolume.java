/*
 * Extends StorageCatalogObject with the volume id and an offload partner's type and id. These are
 * the same offload pair StorageCatalogSnapshot has, and all three are strings stored as given.
 */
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

	private String offloadPartnerType;
	private String offloadPartnerId;

	public String getOffloadPartnerType() {
		return offloadPartnerType;
	}

	public void setOffloadPartnerType(String offloadPartnerType) {
		this.offloadPartnerType = offloadPartnerType;
	}
	public String getOffloadPartnerId() {
		return offloadPartnerId;
	}

	public void setOffloadPartnerId(String offloadPartnerId) {
		this.offloadPartnerId = offloadPartnerId;
	}
}
