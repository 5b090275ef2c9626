/*
 * Implements StorageServer for the single server of a NetAppStorage. It takes every identity value
 * from the storage and runs volume and interface calls through a NetappProvider, using contexts
 * that wrap a session. An instance built with a provider and a session is the storage's cached
 * connection. An instance built from a storage and a vserver name holds neither, and through
 * connected() forwards getProvider, newContext and getOntapVersion to that cached server, which
 * opens on first use. Volume lookups wrap provider runtime failures in storage exceptions named
 * with the system, and SAN-style operations throw UnsupportedOperationException built by
 * notOffered.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.netapp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StoragePool;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLunGetParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroup;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;

/**
 * The storage server of a registered NetApp system, over one provider session. Volumes are named
 * by their name or id, as the provider takes either.
 */
public class NetAppStorageServer implements StorageServer {

	private final NetAppStorage storage;
	/**
	 * Null for a server built from a vserver name; such a server then reaches the provider through
	 * connected().
	 */
	private final NetappProvider provider;
	/**
	 * Shared by every context this server creates; it is destroyed only by close.
	 */
	private final NetappSession session;

	public NetAppStorageServer(NetAppStorage storage, NetappProvider provider, NetappSession session) {
		this.storage = storage;
		this.provider = provider;
		this.session = session;
	}

	/**
	 * A server named with the vserver a protection job works in; it reaches the system through the
	 * storage's own server (whose session reaches every vserver), connected on first use.
	 */
	public NetAppStorageServer(NetAppStorage storage, String vServer) {
		this(storage, null, null);
	}

	private NetAppStorageServer connected() {
		// Goes through the storage so that all servers share its one session; this may connect now
		// and throw StorageConnectionException.
		return (NetAppStorageServer) storage.getStorageServer(storage.getStorageId());
	}

	NetappProvider getProvider() {
		// The forwarding ends after one step, because the connected server was built with a
		// non-null provider.
		return provider != null ? provider : connected().getProvider();
	}

	NetAppStorage getStorage() {
		return storage;
	}

	NetappProvCtx newContext() {
		// Each call wraps the same session in a new context object, so callers can set fields on
		// their own context.
		return session != null ? new NetappProvCtx(session) : connected().newContext();
	}

	@Override
	public String getStorageServerId() {
		return storage.getStorageId();
	}

	@Override
	public String getId() {
		return storage.getStorageId();
	}

	@Override
	public String getName() {
		return storage.getName();
	}

	@Override
	public String getHostAddress() {
		return storage.getHostAddress();
	}

	@Override
	public String getStorageId() {
		return storage.getStorageId();
	}

	@Override
	public String getSiteId() {
		return storage.getSiteId();
	}

	@Override
	public String getStorageType() {
		return NetAppStorage.STORAGE_TYPE;
	}

	/**
	 * NetApp systems replicate volumes (snapmirror, snapvault).
	 */
	@Override
	public boolean supportsVolumeReplication() {
		return true;
	}

	@Override
	public PluginStorageCatalogServer getCatalogObject() {
		PluginStorageCatalogServer node = new PluginStorageCatalogServer();
		node.setName(storage.getName());
		node.setStorageId(storage.getStorageId());
		node.setStorageServerId(getId());
		node.setStorageType(getStorageType());
		node.setHostAddress(getHostAddress());
		return node;
	}

	@Override
	public void destroyVolumeShare(String volumeShare, boolean force, boolean destroySnapshots) {
		// A share is found as a volume by name or id before anything is destroyed, so an unknown
		// share fails with a get or not-found exception.
		getVolume(volumeShare, null).destroy(force, destroySnapshots);
	}

	@Override
	public StorageVolume getVolume(String storageVolumeId, StorageVolumeParams params) {
		NetappVolume volume;
		try {
			// params are not read; the provider takes either the volume name or its id.
			volume = getProvider().getVolume(newContext(), storageVolumeId);
		} catch (RuntimeException e) {
			StorageVolumeGetException failure = new StorageVolumeGetException("Unable to get volume " + storageVolumeId + ": " + e.getMessage(), e);
			failure.setStorageName(getName());
			throw failure;
		}
		// A null result means the volume does not exist, which is kept apart from a failed call
		// above.
		if (volume == null) {
			StorageVolumeNotFoundException failure = new StorageVolumeNotFoundException("Volume " + storageVolumeId + " not found on " + getName());
			failure.setStorageName(getName());
			throw failure;
		}
		return new NetAppStorageVolume(this, volume);
	}

	@Override
	public StorageVolume[] getVolumes(StorageVolumeParams params) {
		NetappVolume[] volumes;
		try {
			volumes = getProvider().getVolumes(newContext());
		} catch (RuntimeException e) {
			StorageVolumeGetException failure = new StorageVolumeGetException("Unable to list the volumes of " + getName() + ": " + e.getMessage(), e);
			failure.setStorageName(getName());
			throw failure;
		}
		// A null list from the provider is treated as empty.
		StorageVolume[] result = new StorageVolume[volumes == null ? 0 : volumes.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new NetAppStorageVolume(this, volumes[i]);
		}
		return result;
	}

	/**
	 * Shares of a NetApp system are not reached through an encrypted SMB transport of this program.
	 */
	@Override
	public boolean isTransportEncryptionEnabled() {
		return false;
	}

	@Override
	public String getKey() {
		return getId();
	}

	String getOntapVersion() {
		// The version is joined from three session parts, for example generation 9, major 13 and
		// minor 1 give "9.13.1".
		return session != null ? session.getOntapGenerationVer() + "." + session.getOntapMajorVer() + "." + session.getOntapMinorVer() : connected().getOntapVersion();
	}

	void destroyVolume(String name) {
		try {
			// The volume is taken offline and then destroyed, each through its own context. A
			// failure in either step stops there, so a failed destroy can leave the volume
			// offline.
			getProvider().offlineVolume(newContext(), name, null);
			getProvider().destroyVolume(newContext(), name, false, false);
		} catch (RuntimeException e) {
			StorageVolumeDestroyException failure = new StorageVolumeDestroyException("Unable to destroy volume " + name + ": " + e.getMessage(), e);
			failure.setStorageName(getName());
			throw failure;
		}
	}

	void close() {
		// Ends this server's session; NetAppStorage.close calls it on the cached server only.
		provider.DestroySession(session);
	}

	/*
	 * Pools, LUNs, hosts and consistency groups of the storage library are those of the SAN storage
	 * systems; protection reaches a NetApp system's volumes, snapshots and LUNs through the NetApp provider.
	 */
	@Override
	public StoragePool getStoragePool(String poolId) {
		throw notOffered("storage pools");
	}

	@Override
	public StorageVolume createVolume(String name, long size, String[] poolIds) {
		throw notOffered("volumes in storage pools");
	}

	/** The data interfaces of the system's vservers, each serving the protocols it lists. */
	@Override
	public StorageNetInterface[] getNetInterfaces() {
		List<StorageNetInterface> result = new ArrayList<>();
		NetappNetInterface[] interfaces = getProvider().getNetInterfaces(newContext());
		// A null interface list is treated as empty, and interfaces without cluster info or an
		// address are skipped.
		for (NetappNetInterface netInterface : interfaces == null ? new NetappNetInterface[0] : interfaces) {
			NetappNetInterface.ClusterNetworkInterfaceInfo info = netInterface.getClusterNetInterface();
			if (info == null || info.getAddress() == null) {
				continue;
			}
			// Protocols are matched by exact lowercase names; for example ["nfs","cifs"] makes
			// isNfs and isCifs true and isIscsi and isFc false.
			List<String> protocols = info.getDataProtocols() == null ? List.of() : Arrays.asList(info.getDataProtocols());
			result.add(new StorageNetInterface() {
				public String getIpAddress() { return info.getAddress(); }
				// The vserver name serves as the group key, the same value
				// NetAppStorageVolume.getServerGroupKey returns, so interfaces and volumes pair up
				// by vserver.
				public String getServerGroupKey() { return info.getvServer(); }
				public boolean isNfs() { return protocols.contains("nfs"); }
				public boolean isCifs() { return protocols.contains("cifs"); }
				public boolean isIscsi() { return protocols.contains("iscsi"); }
				public boolean isFc() { return protocols.contains("fcp"); }
				public boolean isClustered() { return true; }
			});
		}
		return result.toArray(new StorageNetInterface[0]);
	}

	@Override
	public StorageLun[] getLuns(StorageLunGetParams params) {
		throw notOffered("LUNs");
	}

	@Override
	public StorageConsistencyGroup getConsistencyGroup(String name) {
		throw notOffered("consistency groups");
	}

	@Override
	public StorageConsistencyGroup createConsistencyGroup(String name, String poolName) {
		throw notOffered("consistency groups");
	}

	@Override
	public GetHostResult getHost(ProtocolPriority priority, String[] fcInitiators, String[] iscsiInitiators, String osType, String name) {
		throw notOffered("hosts");
	}

	UnsupportedOperationException notOffered(String what) {
		return new UnsupportedOperationException("The storage library reaches no " + what + " of NetApp system " + getName());
	}
}
