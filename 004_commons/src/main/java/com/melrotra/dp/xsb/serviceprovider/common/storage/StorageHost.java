package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A host (initiator group) defined on a storage server, to which the server maps LUNs.
 */
public interface StorageHost {

	String getKey();

	String getStorageServerKey();

	boolean isServerGroup(String serverGroupKey);
}
