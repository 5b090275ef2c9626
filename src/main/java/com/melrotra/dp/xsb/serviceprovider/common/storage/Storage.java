package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import java.util.List;

/**
 * A registered storage system and the storage servers it makes available.
 */
public interface Storage extends StorageObject {

	String getHostAddress();

	List<StorageServer> getAvailableStorageServers();

	String getName();

	String getKey();

	String getSiteId();

	String getStorageId();

	/** The storage's id, as its storage server is named by it. */
	default String getId() {
		return getStorageId();
	}

	String getStorageType();

	String[] getStorageServersIds();

	StorageServer getStorageServer(String serverId);

	/** The storage server that backups to this storage use. */
	String getStorageServerId();

	String getVersion();

	/** The identity user with which hosts reach the storage's shares. */
	String getUserId();

	boolean hasSshUser();

	String getSshUserId();

	/** The storage as the recovery catalog records it. */
	StorageCatalogStorage getCatalogObject();
}
