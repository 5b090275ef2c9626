package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A replication of a volume to a target volume.
 */
public interface StorageReplicationVolume {

	StorageVolume getTarget();

	void delete(boolean force);
}
