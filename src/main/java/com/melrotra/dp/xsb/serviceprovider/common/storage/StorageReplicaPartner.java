package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A storage system that a storage server replicates to.
 */
public interface StorageReplicaPartner {

	String getKey();

	String getAddress();
}
