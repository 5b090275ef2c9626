/*
 * Adapts one system reached through IBMSVCProvider to the Storage interface, with exactly one
 * server. getStorageServer checks the id, builds an IbmSvcStorageServer around a client from
 * connect() the first time, and keeps it for later calls. getAvailableStorageServers goes through
 * that same path, so it can connect as well. Every other accessor returns a constructor value
 * unchanged.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc;

import com.melrotra.dp.xsb.ibmsvcprovider.IBMSVCProvider;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClient;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClientParam;
import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;

import java.util.Collections;
import java.util.List;

/**
 * A SAN Volume Controller system known by its provider node. It serves one storage server, the
 * system itself, whose id is the node id; the connection opens through the IBM SVC provider with
 * the node's client parameters.
 */
public class IbmSvcStorage implements Storage {

	/**
	 * getStorageType returns this for every instance.
	 */
	public static final String STORAGE_TYPE = "ibmsvc";

	private final IBMSVCProvider provider;
	private final IBMSVCClientParam clientParam;
	private final String storageId;
	private final String name;
	private final String siteId;
	private final String hostAddress;
	private final String comment;
	private final String userId;
	private final Integer portNumber;
	private final String sshUserId;
	private final String version;
	private final String uniqueId;
	/**
	 * Only mutable field. It stays null until a getStorageServer call succeeds and is written only
	 * inside that synchronized method.
	 */
	private IbmSvcStorageServer server;

	public IbmSvcStorage(IBMSVCProvider provider, IBMSVCClientParam clientParam, String storageId, String name,
			String siteId, String hostAddress, String comment, String userId, Integer portNumber, String sshUserId,
			String version, String uniqueId) {
		this.provider = provider;
		this.clientParam = clientParam;
		this.storageId = storageId;
		this.name = name;
		this.siteId = siteId;
		this.hostAddress = hostAddress;
		this.comment = comment;
		this.userId = userId;
		this.portNumber = portNumber;
		this.sshUserId = sshUserId;
		this.version = version;
		this.uniqueId = uniqueId;
	}

	IBMSVCProvider getProvider() {
		return provider;
	}

	/**
	 * A new session to the system; a system without provider, or that cannot be reached, fails
	 * with StorageConnectionException.
	 */
	IBMSVCClient connect() {
		// Checked first, so a null provider or parameter set raises StorageConnectionException
		// rather than a NullPointerException.
		if (provider == null || clientParam == null) {
			throw new StorageConnectionException("No IBM SVC provider to reach " + hostAddress);
		}
		try {
			return provider.createConnection(clientParam);
		} catch (RuntimeException e) {
			throw new StorageConnectionException("Unable to connect to " + hostAddress + ": " + e.getMessage(), e);
		}
	}

	@Override
	public String getHostAddress() {
		return hostAddress;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getKey() {
		// Prefers uniqueId and falls back to storageId only when uniqueId is null; for example,
		// uniqueId null and storageId "s1" give "s1".
		return uniqueId != null ? uniqueId : storageId;
	}

	@Override
	public String getSiteId() {
		return siteId;
	}

	@Override
	public String getStorageId() {
		return storageId;
	}

	@Override
	public String getStorageType() {
		return STORAGE_TYPE;
	}

	@Override
	public String getStorageServerId() {
		// Same value as getStorageId, and the only id getStorageServer accepts.
		return storageId;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public boolean hasSshUser() {
		// Only a null id counts as having no SSH user.
		return sshUserId != null;
	}

	@Override
	public String getSshUserId() {
		return sshUserId;
	}

	@Override
	public String[] getStorageServersIds() {
		// A new one-element array on each call, so a caller changing it does not affect this
		// object.
		return new String[] { storageId };
	}

	@Override
	public List<StorageServer> getAvailableStorageServers() {
		// Calls getStorageServer, so the first call opens the connection and may throw
		// StorageConnectionException.
		return Collections.singletonList(getStorageServer(storageId));
	}

	/**
	 * The system's server, connected on first use.
	 */
	@Override
	public synchronized StorageServer getStorageServer(String serverId) {
		// Any id other than storageId, null included, fails here before a connection is tried.
		if (!storageId.equals(serverId)) {
			throw new StorageNotFoundException("Storage server " + serverId + " not found on storage " + name);
		}
		// Built once per instance and reused. If connect throws, server stays null and the next
		// call tries again.
		if (server == null) {
			server = new IbmSvcStorageServer(this, connect());
		}
		return server;
	}

	@Override
	public StorageCatalogStorage getCatalogObject() {
		// A new object on each call, with only the name and site id copied in through setters
		// inherited from DTOProviderBase.
		StorageCatalogStorage catalogStorage = new StorageCatalogStorage();
		catalogStorage.setName(name);
		catalogStorage.setSiteId(siteId);
		return catalogStorage;
	}
}
