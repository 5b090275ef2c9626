package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * An iSCSI target of a storage server: its qualified name and the portal address it listens on.
 */
public interface StorageIscsiTarget {

	String getKey();

	String getIqn();

	String getAddress();
}
