package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A LUN of a storage volume.
 */
public interface StorageLun {

	/** The LUN number under which the LUN is mapped to a host. */
	String getLunId();

	/** The iSCSI target only the host the LUN is mapped to logs in to, or null. */
	StorageIscsiTarget getPrivateIscsiTarget();
}
