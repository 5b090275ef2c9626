/*
 * Adapts one SAN Volume Controller storage entry to the generic StorageServer contract. Identity
 * getters read through to the IbmSvcStorage. Volume lookups go through its IBMSVCProvider over a
 * client opened on demand, and each volume found is wrapped in an IbmSvcStorageVolume that holds
 * this server. Those volumes and their snapshots call back into getProvider and getClient, so they
 * all work over the one session this object caches. Requests for pools, LUNs, hosts and
 * consistency groups throw the UnsupportedOperationException built by notOffered.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc;

import com.melrotra.dp.xsb.ibmsvcprovider.IBMSVCProvider;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCClient;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLunGetParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StoragePool;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolumeParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;

import java.util.Set;

/**
 * The storage server of a SAN Volume Controller system, over one provider session (opened on first
 * use when none is given). Volumes are named by their primary key.
 */
public class IbmSvcStorageServer implements StorageServer {

	/**
	 * Source of the identity values, the provider and new connections; it is never replaced after
	 * construction.
	 */
	private final IbmSvcStorage storage;
	/**
	 * Null until getClient first connects, unless a session was passed in. Every volume and
	 * snapshot built from this server reuses it.
	 */
	private IBMSVCClient client;

	/**
	 * Opens no connection here; the first provider call made through getClient does.
	 */
	public IbmSvcStorageServer(IbmSvcStorage storage) {
		this(storage, null);
	}

	/**
	 * A null client gives the same lazy behaviour as the public constructor; a non-null one is
	 * used as given and never reconnected.
	 */
	IbmSvcStorageServer(IbmSvcStorage storage, IBMSVCClient client) {
		this.storage = storage;
		this.client = client;
	}

	IBMSVCProvider getProvider() {
		return storage.getProvider();
	}

	/**
	 * Synchronized so that callers racing on first use see one storage.connect() call and then
	 * share its session instead of opening one each. If connect throws, client stays null and the
	 * next call tries again.
	 */
	synchronized IBMSVCClient getClient() {
		if (client == null) {
			client = storage.connect();
		}
		return client;
	}

	/**
	 * getStorageServerId, getId and getStorageId all answer the storage id, so server id and
	 * storage id are always equal for this type.
	 */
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
		return IbmSvcStorage.STORAGE_TYPE;
	}

	/**
	 * The system mirrors volumes (global mirror).
	 */
	@Override
	public boolean supportsVolumeReplication() {
		return true;
	}

	@Override
	public PluginStorageCatalogServer getCatalogObject() {
		// The server id written here comes from getId, which is the storage id again.
		PluginStorageCatalogServer node = new PluginStorageCatalogServer();
		node.setName(storage.getName());
		node.setStorageId(storage.getStorageId());
		node.setStorageServerId(getId());
		node.setStorageType(getStorageType());
		node.setHostAddress(getHostAddress());
		return node;
	}

	@Override
	public StorageVolume getVolume(String storageVolumeId, StorageVolumeParams params) {
		IBMSVCVolume volume;
		try {
			// Connection failures are rethrown as they are, so callers can tell an unreachable
			// system from a failed lookup; any other runtime failure is wrapped with the volume
			// id.
			volume = getProvider().getVolume(getClient(), storageVolumeId);
		} catch (StorageConnectionException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new StorageVolumeGetException("Unable to get volume " + storageVolumeId + ": " + e.getMessage(), e);
		}
		// A lookup that succeeds but finds nothing yields StorageVolumeNotFoundException, which is
		// kept apart from the wrapped lookup failure above.
		if (volume == null) {
			throw new StorageVolumeNotFoundException("Volume " + storageVolumeId + " not found on " + getName());
		}
		return new IbmSvcStorageVolume(this, volume);
	}

	@Override
	public StorageVolume[] getVolumes(StorageVolumeParams params) {
		IBMSVCVolume[] volumes;
		try {
			// The params argument does not reach the provider; the listing covers the volumes the
			// provider returns for this call.
			volumes = getProvider().getVolumes(getClient(), 0);
		} catch (StorageConnectionException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new StorageVolumeGetException("Unable to list the volumes of " + getName() + ": " + e.getMessage(), e);
		}
		// A null listing becomes an empty array, so callers never get null.
		StorageVolume[] result = new StorageVolume[volumes == null ? 0 : volumes.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new IbmSvcStorageVolume(this, volumes[i]);
		}
		return result;
	}

	@Override
	public void destroyVolumeShare(String volumeShare, boolean force, boolean destroySnapshots) {
		// The share string is used as a volume primary key. A missing volume surfaces as the
		// not-found exception from getVolume before any delete is attempted.
		getVolume(volumeShare, null).destroy(force, destroySnapshots);
	}

	@Override
	public boolean isTransportEncryptionEnabled() {
		return false;
	}

	/**
	 * Removes the incremental flash copy mappings of those volumes (primary keys) whose names start
	 * with one of the prefixes and that started before the condense time given.
	 */
	public void condenseIncFlashCopies(Set<String> prefixes, Set<String> volumeIds, String lastCondenseTime)
			throws StorageConnectionException {
		for (String volumeId : volumeIds) {
			// Flash copies are listed per volume id, so a mapping that touches two listed volumes
			// can be visited twice.
			IBMSVCFlashCopy[] flashCopies = getProvider().getFlashCopies(getClient(), volumeId);
			// A null listing is walked as an empty array.
			for (IBMSVCFlashCopy flashCopy : flashCopies == null ? new IBMSVCFlashCopy[0] : flashCopies) {
				// Copies without a name never match any prefix.
				boolean prefixed = prefixes.stream().anyMatch(p -> flashCopy.getName() != null && flashCopy.getName().startsWith(p));
				// Start times are compared as strings. With the fixed-width yyMMddHHmmss form that
				// IbmSvcStorageSnapshot parses, string order matches time order, so only mappings
				// started strictly before lastCondenseTime are removed.
				if (prefixed && "yes".equalsIgnoreCase(flashCopy.getIncremental()) && flashCopy.getStartTime() != null
						&& flashCopy.getStartTime().compareTo(lastCondenseTime) < 0) {
					// Stops with the true flag, the same call IbmSvcStorageSnapshot.destroy uses
					// to delete a flash copy.
					getProvider().stopFlashCopy(getClient(), flashCopy.getPrimaryKey(), true, new IBMSVCFlashCopyStopParam());
				}
			}
		}
	}

	/*
	 * Pools, LUNs, hosts and consistency groups of the system are reached through the IBM SVC
	 * provider by the protection steps themselves.
	 */
	@Override
	public StoragePool getStoragePool(String poolId) {
		throw notOffered("storage pools");
	}

	@Override
	public StorageVolume createVolume(String name, long size, String[] poolIds) {
		throw notOffered("volume creation");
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

	/**
	 * Returns rather than throws, so callers write "throw notOffered(...)" and the compiler sees
	 * the method end. IbmSvcStorageVolume uses it too, so the messages name this server.
	 */
	UnsupportedOperationException notOffered(String what) {
		return new UnsupportedOperationException("The storage library reaches no " + what + " of IBM SVC system " + getName());
	}
}
