package com.melrotra.dp.xsb.serviceprovider.common.storage.provider.service;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The registered storages as a user sees them, through the storage sessions of the storage
 * library; the storages found stay connected for the caller.
 */
@Component
public class StorageProviderService {

	@Autowired
	private StorageSessionFactory storageSessionFactory;

	/** The registered storages of that type ("ibmsvc", "netapp", ...). */
	public List<Storage> findAllStoragesByUserAndType(UserContext userContext, String storageType) {
		return storageSessionFactory.getStorageSession(userContext).getStorages(s -> storageType.equalsIgnoreCase(s.getStorageType()));
	}
}
