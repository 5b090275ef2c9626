package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;

/**
 * Opens a session to the registered storage servers as the given user.
 */
public interface StorageSessionFactory {

	StorageSession getStorageSession(UserContext userContext) throws StorageConnectionException;
}
