package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * Options for looking up a storage volume (the partner type and cloud partner it is offloaded to); null asks for
 * the plain volume.
 */
public class StorageVolumeParams {

	private String partnerType;
	private String cloudPartnerId;

	public String getPartnerType() {
		return partnerType;
	}

	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}
	public String getCloudPartnerId() {
		return cloudPartnerId;
	}

	public void setCloudPartnerId(String cloudPartnerId) {
		this.cloudPartnerId = cloudPartnerId;
	}

	/** The type of volume asked for (a file system volume or a LUN); null for any. */
	private String storageVolumeType;

	public static StorageVolumeParams ofVolumeType(String storageVolumeType) {
		StorageVolumeParams params = new StorageVolumeParams();
		params.storageVolumeType = storageVolumeType;
		return params;
	}

	public String getStorageVolumeType() {
		return storageVolumeType;
	}
}
