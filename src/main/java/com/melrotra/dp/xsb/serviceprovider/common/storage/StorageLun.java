package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A LUN of a storage volume.
 */
public interface StorageLun extends StorageObject {

	/** The LUN number under which the LUN is mapped to a host. */
	String getLunId();

	/** The iSCSI target only the host the LUN is mapped to logs in to, or null. */
	StorageIscsiTarget getPrivateIscsiTarget();

	String getName();

	/** The LUN's NAA id, as the hosts that see it name the disk. */
	String getNaaId();

	StorageVolume getVolume();

	/** Unmaps the LUN from the host of that name. */
	void unmap(String hostName);

	String getId();

	/** The LUN's serial number. */
	String getSerial();

	/** Brings the LUN online. */
	void online() throws com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageLunOnlineException;

	@Override
	default String getStorageId() {
		return getVolume().getStorageId();
	}

	@Override
	default String getStorageType() {
		return getVolume().getStorageType();
	}

	@Override
	default String getSiteId() {
		return getVolume().getSiteId();
	}
}
