/*
 * Per-session store of storage objects. get makes it on first use under a class-wide lock and
 * keeps it as a job session property, so every step and task of the session shares one instance.
 * Objects are keyed by their own getKey, and adding one with an existing key replaces it. Data
 * interfaces are held as lists per server key and protocol and filtered by server group when read;
 * a separate list records the NFS interfaces the job has used, which getStorageNfsNetInterfaces
 * falls back to.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageHost;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The storage objects one run of a recovery job has looked up or made, kept in the job session (not
 * persisted): storage systems, servers, volumes, snapshots, hosts and the servers' data interfaces
 * by protocol, each by its key.
 */
public class StorageContext {

	/**
	 * Name of the job session property holding the instance.
	 */
	private static final String PROPERTY = "storageContext";

	private StorageSession storageSession;
	private final Map<String, Storage> storages = new HashMap<String, Storage>();
	private final Map<String, StorageServer> servers = new HashMap<String, StorageServer>();
	/**
	 * Insertion-ordered, so getStorageVolumes returns volumes in the order first added; re-adding
	 * a key keeps its place.
	 */
	private final Map<String, StorageVolume> volumes = new LinkedHashMap<String, StorageVolume>();
	private final Map<String, StorageSnapshot> snapshots = new HashMap<String, StorageSnapshot>();
	private final Map<String, StorageHost> hosts = new HashMap<String, StorageHost>();
	/**
	 * Lists of interfaces per server key; add does not check for duplicates here.
	 */
	private final Map<String, List<StorageNetInterface>> nfsInterfaces = new HashMap<String, List<StorageNetInterface>>();
	private final Map<String, List<StorageNetInterface>> cifsInterfaces = new HashMap<String, List<StorageNetInterface>>();
	private final Map<String, List<StorageNetInterface>> iscsiInterfaces = new HashMap<String, List<StorageNetInterface>>();
	private final Map<String, List<StorageNetInterface>> fcInterfaces = new HashMap<String, List<StorageNetInterface>>();
	/**
	 * Interfaces the job has picked per server key; addUsedStorageNfsNetInterface keeps each one
	 * once.
	 */
	private final Map<String, List<StorageNetInterface>> usedNfsInterfaces = new HashMap<String, List<StorageNetInterface>>();

	/** The job session's context; the first call makes it. */
	public static synchronized StorageContext get(JobsessionContext jc) {
		StorageContext sc = (StorageContext) jc.getProperty(PROPERTY);
		if (sc == null) {
			sc = new StorageContext();
			jc.setProperty(PROPERTY, sc);
		}
		return sc;
	}

	public StorageSession getStorageSession() {
		return storageSession;
	}

	public void setStorageSession(StorageSession storageSession) {
		this.storageSession = storageSession;
	}

	public void addStorage(Storage storage) {
		storages.put(storage.getKey(), storage);
	}

	public void addStorages(Collection<? extends Storage> storages) {
		for (Storage storage : storages) {
			addStorage(storage);
		}
	}

	public Storage getStorage(String key) {
		return storages.get(key);
	}

	public void addStorageServer(StorageServer server) {
		servers.put(server.getKey(), server);
	}

	public StorageServer getStorageServer(String key) {
		return servers.get(key);
	}

	public void addStorageVolume(StorageVolume volume) {
		volumes.put(volume.getKey(), volume);
	}

	public StorageVolume getStorageVolume(String key) {
		return volumes.get(key);
	}

	public Collection<StorageVolume> getStorageVolumes() {
		// A view of the map's values, so it reflects volumes added later.
		return volumes.values();
	}

	public void addStorageSnapshot(StorageSnapshot snapshot) {
		snapshots.put(snapshot.getKey(), snapshot);
	}

	public StorageSnapshot getStorageSnapshot(String key) {
		return snapshots.get(key);
	}

	public void addStorageHost(StorageHost host) {
		hosts.put(host.getKey(), host);
	}

	public StorageHost getStorageHost(String key) {
		return hosts.get(key);
	}

	private static void add(Map<String, List<StorageNetInterface>> map, String serverKey, StorageNetInterface ni) {
		// The list for a server is made on its first interface.
		List<StorageNetInterface> list = map.get(serverKey);
		if (list == null) {
			list = new ArrayList<StorageNetInterface>();
			map.put(serverKey, list);
		}
		list.add(ni);
	}

	/** The server's interfaces, those of one server group (vserver) when a group key is given. */
	private static Collection<StorageNetInterface> get(Map<String, List<StorageNetInterface>> map, String serverKey,
			String serverGroupKey) {
		// Always a new list, empty for an unknown server. A null group key keeps every interface;
		// "vs1" keeps only those whose getServerGroupKey equals "vs1".
		List<StorageNetInterface> list = new ArrayList<StorageNetInterface>();
		List<StorageNetInterface> all = map.get(serverKey);
		if (all != null) {
			for (StorageNetInterface ni : all) {
				if (serverGroupKey == null || serverGroupKey.equals(ni.getServerGroupKey())) {
					list.add(ni);
				}
			}
		}
		return list;
	}

	public void addStorageNfsNetInterface(String serverKey, StorageNetInterface ni) {
		add(nfsInterfaces, serverKey, ni);
	}

	public void addStorageCifsNetInterface(String serverKey, StorageNetInterface ni) {
		add(cifsInterfaces, serverKey, ni);
	}

	public void addStorageIscsiNetInterface(String serverKey, StorageNetInterface ni) {
		add(iscsiInterfaces, serverKey, ni);
	}

	public void addStorageFcNetInterface(String serverKey, StorageNetInterface ni) {
		add(fcInterfaces, serverKey, ni);
	}

	public Collection<StorageNetInterface> getStorageNfsNetInterface(String serverKey, String serverGroupKey) {
		return get(nfsInterfaces, serverKey, serverGroupKey);
	}

	public Collection<StorageNetInterface> getStorageCifsNetInterface(String serverKey, String serverGroupKey) {
		return get(cifsInterfaces, serverKey, serverGroupKey);
	}

	public Collection<StorageNetInterface> getStorageIscsiNetInterface(String serverKey, String serverGroupKey) {
		return get(iscsiInterfaces, serverKey, serverGroupKey);
	}

	public Collection<StorageNetInterface> getStorageFcNetInterface(String serverKey, String serverGroupKey) {
		return get(fcInterfaces, serverKey, serverGroupKey);
	}

	/**
	 * The server's NFS interfaces that a datastore already uses (one of the remote hosts it was
	 * mounted from), else the interfaces the job has used for the server, else all of them.
	 */
	public Collection<StorageNetInterface> getStorageNfsNetInterfaces(String serverKey, String[] remoteHosts) {
		Collection<StorageNetInterface> all = get(nfsInterfaces, serverKey, null);
		// With interfaces A and B and remote hosts [B], only B is returned. If no address matches,
		// or remoteHosts is null, the used interfaces are returned, and if none are recorded, all
		// interfaces. Matching is exact string equality on the IP address.
		if (remoteHosts != null) {
			List<String> hostList = Arrays.asList(remoteHosts);
			List<StorageNetInterface> list = new ArrayList<StorageNetInterface>();
			for (StorageNetInterface ni : all) {
				if (hostList.contains(ni.getIpAddress())) {
					list.add(ni);
				}
			}
			if (!list.isEmpty()) {
				return list;
			}
		}
		Collection<StorageNetInterface> used = get(usedNfsInterfaces, serverKey, null);
		return used.isEmpty() ? all : used;
	}

	public void addUsedStorageNfsNetInterface(String serverKey, StorageNetInterface ni) {
		// Skips an interface already listed for the server, as judged by its equals.
		if (!get(usedNfsInterfaces, serverKey, null).contains(ni)) {
			add(usedNfsInterfaces, serverKey, ni);
		}
	}
}
