package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.RetrievalFailedException;

import java.util.List;

/**
 * A session to the registered storage servers; the caller closes it.
 */
public interface StorageSession {

	List<StorageServer> getServersByStorageType(String storageType) throws RetrievalFailedException;

	List<Storage> getStorages();

	void close();
}
