package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.serviceprovider.common.storage.updater.StorageStateUpdater;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Stands in for the storage-array library, which drives the storage devices themselves and does
 * not ship with this back end. No storage array can be reached from here, so its sessions hold no
 * storage systems and no servers, and the state update on start has nothing to update.
 */
@Component
public class NoArrayStorageSessionFactory implements StorageSessionFactory, StorageStateUpdater {

	private static final Logger logger = LoggerFactory.getLogger(NoArrayStorageSessionFactory.class);

	@Override
	public StorageSession getStorageSession(UserContext userContext) {
		return new StorageSession() {
			@Override
			public List<StorageServer> getServersByStorageType(String storageType) {
				return Collections.emptyList();
			}

			@Override
			public List<Storage> getStorages() {
				return Collections.emptyList();
			}

			@Override
			public void close() {
			}
		};
	}

	@Override
	public void update() {
		logger.info("No storage array library: no storage state to update.");
	}
}
