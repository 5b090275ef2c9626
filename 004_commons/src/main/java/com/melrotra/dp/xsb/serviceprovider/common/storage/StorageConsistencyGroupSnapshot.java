package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * A snapshot of a consistency group.
 */
public interface StorageConsistencyGroupSnapshot {

	String getName();
}
