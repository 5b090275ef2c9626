/*
 * Adapts one registered NetApp system to the Storage interface and exposes exactly one storage
 * server, whose id equals the storage id. Identity fields come from a NetappDTO: either the
 * registration as given, or one filled from a provider node by the second constructor.
 * getStorageServer creates the server lazily under this object's lock, asking the supplier for a
 * provider and opening a session from getSessionReq. close destroys that server and clears it, so
 * the next call reconnects. Sessions scoped to a vserver are opened separately with
 * newVserverContext, and the caller must release each one with closeContext.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.netapp;

import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.melrotra.dp.xsb.commons.ResourceProperties;
import com.melrotra.dp.xsb.commons.security.PasswordUtils;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSessionReq;
import com.melrotra.dp.xsb.persistence.dao.IdentityUserDAO;
import com.melrotra.dp.xsb.persistence.dto.IdentityUserDTO;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNotFoundException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;


/**
 * A NetApp system registered in the NetApp API. It serves one storage server, the system itself,
 * whose id is the registration id; the connection opens on first use with the registered user.
 */
public class NetAppStorage implements Storage, AutoCloseable {

	/**
	 * Type tag returned both by the storage and by its servers, and copied into their catalog
	 * entries.
	 */
	public static final String STORAGE_TYPE = "netapp";

	private final NetappDTO netapp;
	private final IdentityUserDAO identityUserDAO;
	/**
	 * The provider is resolved on every use, so it may be null when a connection is needed;
	 * getStorageServer then throws StorageConnectionException.
	 */
	private final Supplier<NetappProvider> netappProvider;
	/**
	 * The cached, session-backed server. It is null until the first getStorageServer call and
	 * again after close, and it is guarded by this object's lock.
	 */
	private NetAppStorageServer server;
	/**
	 * Set only by the node constructor. Its presence makes getSessionReq use the node's
	 * credentials, so the null DAO passed by that constructor is never read.
	 */
	private NetAppProviderNode node;

	public NetAppStorage(NetappDTO netapp, IdentityUserDAO identityUserDAO, Supplier<NetappProvider> netappProvider) {
		this.netapp = netapp;
		this.identityUserDAO = identityUserDAO;
		this.netappProvider = netappProvider;
	}

	/**
	 * A system known by the provider node of a protection job, which holds the user and password;
	 * it connects on first use through that node's provider.
	 */
	public NetAppStorage(NetAppImpl netapp) {
		// The DAO is null because the node path never reads it, and the provider is fetched
		// through the job's NetAppImpl on each use.
		this(new NetappDTO(), null, netapp::getProvider);
		node = netapp.getNode();
		// The node id is a string parsed as a Long, so a non-numeric id throws
		// NumberFormatException here.
		this.netapp.setNetappId(Long.valueOf(node.getId()));
		this.netapp.setNetappName(node.getName());
		this.netapp.setHostAddress(node.getHostAddress());
		this.netapp.setPortNumber(node.getPortNumber());
		this.netapp.setSSLConnection(node.getSslConnection());
		this.netapp.setSiteId(node.getSiteId());
	}

	@Override
	public String getHostAddress() {
		return netapp.getHostAddress();
	}

	@Override
	public String getName() {
		return netapp.getName();
	}

	@Override
	public String getKey() {
		return getStorageId();
	}

	@Override
	public String getSiteId() {
		return netapp.getSiteId();
	}

	@Override
	public String getStorageId() {
		// Storage id, server id and key all derive from this one value, which is why the single
		// server always matches getStorageId.
		return String.valueOf(netapp.getId());
	}

	@Override
	public String getStorageType() {
		return STORAGE_TYPE;
	}

	@Override
	public String getStorageServerId() {
		return getStorageId();
	}

	/**
	 * The ONTAP version of the system, read over its connection.
	 */
	@Override
	public String getVersion() {
		return ((NetAppStorageServer) getStorageServer(getStorageId())).getOntapVersion();
	}

	@Override
	public String getUserId() {
		// A missing user or a missing href yields null, which later makes the user lookup in
		// getSessionReq fail.
		String href = netapp.getUser() == null ? null : netapp.getUser().getHref();
		if (href == null) {
			return null;
		}
		// Takes the last path segment; with no '/' at all, lastIndexOf gives -1, so the whole href
		// is kept.
		String userId = href.substring(href.lastIndexOf('/') + 1);
		// Query text is cut off: "…/users/42?fields=x" gives "42?fields=x", then "42". A '?' at
		// index 0 is not > 0, so such a segment is returned whole.
		return userId.indexOf('?') > 0 ? userId.substring(0, userId.indexOf('?')) : userId;
	}

	/**
	 * A NetApp registration names no SSH user.
	 */
	@Override
	public boolean hasSshUser() {
		return false;
	}

	@Override
	public String getSshUserId() {
		return null;
	}

	@Override
	public String[] getStorageServersIds() {
		return new String[] { getStorageId() };
	}

	@Override
	public List<StorageServer> getAvailableStorageServers() {
		return Collections.singletonList(getStorageServer(getStorageId()));
	}

	@Override
	public synchronized StorageServer getStorageServer(String serverId) {
		// Only the id from getStorageId is served; any other id, null included since equals(null)
		// is false, raises StorageNotFoundException.
		if (!getStorageId().equals(serverId)) {
			StorageNotFoundException failure = new StorageNotFoundException("Storage server " + serverId + " not found on storage " + getName());
			failure.setStorageName(getName());
			throw failure;
		}
		// Connects once; later callers share the same server and session, and the lock keeps two
		// threads from opening two sessions.
		if (server == null) {
			NetappProvider provider = netappProvider.get();
			if (provider == null) {
				StorageConnectionException failure = new StorageConnectionException("No NetApp provider to reach " + getHostAddress());
				failure.setStorageName(getName());
				throw failure;
			}
			NetappSession session;
			try {
				session = provider.CreateSession(getSessionReq());
			} catch (RuntimeException e) {
				StorageConnectionException failure = new StorageConnectionException("Unable to connect to " + getHostAddress() + ": " + e.getMessage(), e);
				failure.setStorageName(getName());
				throw failure;
			}
			// The server keeps the provider so that it can destroy its own session when it is
			// closed.
			server = new NetAppStorageServer(this, provider, session);
		}
		return server;
	}

	/**
	 * The session request for the registered host, port and SSL flag, signed in as the registered
	 * user (the last segment of the user href) with its decrypted password, or as the node's user.
	 */
	private NetappSessionReq getSessionReq() {
		NetappSessionReq req = new NetappSessionReq();
		req.setHost(netapp.getHostAddress());
		req.setLogicalHost(netapp.getName());
		try {
			// Node credentials are used as they stand. A registered user's password is decrypted
			// with the resource properties stored alongside that user.
			if (node != null) {
				req.setUser(node.getUsername());
				req.setPassword(node.getPassword());
			} else {
				IdentityUserDTO user = identityUserDAO.read(Long.valueOf(getUserId()));
				req.setUser(user.getUsername());
				req.setPassword(PasswordUtils.decryptPassword(user.getPassword(),
						ResourceProperties.deserializeFromJSONString(user.getProperties())));
			}
		} catch (Exception e) {
			// Any failure while reading the user becomes this exception, including a null user id,
			// which Long.valueOf rejects.
			StorageConnectionException failure = new StorageConnectionException("User of storage " + getName() + " not found", e);
			failure.setStorageName(getName());
			throw failure;
		}
		Map<String, String> options = new HashMap<>();
		// The NO_SSL option is the negation of the SSL flag: an SSL connection gives "false".
		options.put(NetappSession.Options.NO_SSL.name(), String.valueOf(!netapp.isSSLConnection()));
		options.put(NetappSession.Options.PORT_NUMBER.name(), String.valueOf(netapp.getPortNumber()));
		req.setOptions(options);
		return req;
	}

	/** A session of the registered system tunnelled to one of its vservers; close it with closeContext. */
	NetappProvCtx newVserverContext(String vserver) {
		// A fresh request is built on each call, so a registered user is read from the DAO again
		// every time.
		NetappSessionReq req = getSessionReq();
		req.setVserver(vserver);
		// A new session is opened on each call, separate from the cached server's session and
		// outside this object's lock.
		NetappProvCtx ctx = new NetappProvCtx(netappProvider.get().CreateSession(req));
		ctx.setVserver(vserver);
		return ctx;
	}

	void closeContext(NetappProvCtx ctx) {
		try {
			// A null context, or one without a session, is ignored. Together with the swallowed
			// exception, this lets callers run it from finally blocks.
			if (ctx != null && ctx.getSession() != null) {
				netappProvider.get().DestroySession(ctx.getSession());
			}
		} catch (RuntimeException e) {
			// the session ends with its connection anyway
		}
	}

	@Override
	public synchronized void close() {
		// After this, getStorageServer opens a new session on its next call.
		if (server != null) {
			server.close();
			server = null;
		}
	}

	@Override
	public StorageCatalogStorage getCatalogObject() {
		// The catalog entry records only the name and the site.
		StorageCatalogStorage catalogStorage = new StorageCatalogStorage();
		catalogStorage.setName(getName());
		catalogStorage.setSiteId(getSiteId());
		return catalogStorage;
	}
}
