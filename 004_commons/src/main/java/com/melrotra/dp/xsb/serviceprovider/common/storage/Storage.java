package com.melrotra.dp.xsb.serviceprovider.common.storage;

import java.util.List;

/**
 * A registered storage system and the storage servers it makes available.
 */
public interface Storage {

	String getHostAddress();

	List<StorageServer> getAvailableStorageServers();
}
