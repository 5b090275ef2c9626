package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A group of volume replications that is deleted as one.
 */
public interface StorageReplicationGroup {

	void delete(boolean force);
}
