package com.melrotra.dp.xsb.serviceprovider.common.storage.provider.service;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;

import java.util.List;

/**
 * The storage systems registered in the program, as a job finds them.
 */
public interface StorageProviderService {

	/** The registered storage systems of that type ("netapp", ...; all when null) that the user reaches. */
	List<Storage> findAllStoragesByUserAndType(UserContext userContext, String storageType);
}
