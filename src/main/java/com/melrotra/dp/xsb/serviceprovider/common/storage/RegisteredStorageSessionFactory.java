package com.melrotra.dp.xsb.serviceprovider.common.storage;

import com.melrotra.dp.xsb.serviceprovider.common.storage.provider.service.StorageProviderService;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;
import com.melrotra.dp.xsb.serviceprovider.common.storage.netapp.NetAppStorage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.updater.StorageStateUpdater;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Opens sessions over the storage systems registered in the program (the NetApp systems of the
 * NetApp API). A session reads the registrations when it opens; its servers, volumes and snapshots
 * are handed on to the program's NetApp provider.
 */
@Component
public class RegisteredStorageSessionFactory implements StorageSessionFactory, StorageStateUpdater, StorageProviderService {

	private static final Logger logger = LoggerFactory.getLogger(RegisteredStorageSessionFactory.class);

	private static final String ONTAP_PACKAGE = "com.melrotra.dp.xsb.netappprovider.ontap.";

	@Autowired
	private NetappDAO netappDAO;

	@Autowired
	private IdentityUserDAO identityUserDAO;

	/**
	 * The NetApp providers of the program: the one that speaks to the storage systems is the ONTAP
	 * one; another answers from the catalog.
	 */
	@Autowired
	private ObjectProvider<NetappProvider> netappProviders;

	@Override
	public StorageSession getStorageSession(UserContext userContext) {
		List<Storage> storages = new ArrayList<>();
		for (NetappDTO netapp : netappDAO.listAll()) {
			storages.add(new NetAppStorage(netapp, identityUserDAO, this::getOntapProvider));
		}
		return new RegisteredStorageSession(storages);
	}

	/** The registered systems of the type; each connects when first asked for its servers. */
	@Override
	public List<Storage> findAllStoragesByUserAndType(UserContext userContext, String storageType) {
		return getStorageSession(userContext).getStorages(
				storage -> storageType == null || storageType.equalsIgnoreCase(storage.getStorageType()));
	}

	private NetappProvider getOntapProvider() {
		return netappProviders.stream().filter(p -> p.getClass().getName().startsWith(ONTAP_PACKAGE)).findFirst()
				.orElse(null);
	}

	/**
	 * Connects to each registered storage system once and logs the ones that cannot be reached.
	 */
	@Override
	public void update() {
		StorageSession session = getStorageSession(null);
		try {
			for (Storage storage : session.getStorages()) {
				try {
					storage.getAvailableStorageServers();
					logger.info("Storage " + storage.getName() + " (" + storage.getHostAddress() + ") is reachable");
				} catch (RuntimeException e) {
					logger.warn("Storage " + storage.getName() + " (" + storage.getHostAddress() + ") cannot be reached: " + e.getMessage());
				}
			}
		} finally {
			session.close();
		}
	}
}
