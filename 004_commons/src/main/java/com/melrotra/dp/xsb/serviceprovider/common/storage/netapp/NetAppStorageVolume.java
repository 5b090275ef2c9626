package com.melrotra.dp.xsb.serviceprovider.common.storage.netapp;

import java.util.List;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppVolumeImpl;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageReplicationVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;

/**
 * A volume of a registered NetApp system; its id is its name.
 */
public class NetAppStorageVolume implements StorageVolume {

	private final NetAppStorageServer server;
	private final NetappVolume volume;

	public NetAppStorageVolume(NetAppStorageServer server, NetappVolume volume) {
		this.server = server;
		this.volume = volume;
	}

	public NetAppStorageVolume(NetAppStorageServer server, NetAppVolumeImpl volume) {
		this(server, volume.getVolume());
	}

	NetAppStorageServer getServer() {
		return server;
	}

	@Override
	public String getId() {
		return volume.getName();
	}

	@Override
	public String getKey() {
		return server.getId() + ":" + volume.getName();
	}

	@Override
	public String getName() {
		return volume.getName();
	}

	@Override
	public String getStorageName() {
		return server.getName();
	}

	@Override
	public String getStorageType() {
		return server.getStorageType();
	}

	@Override
	public long getUsedSize() {
		Long used = volume.getSizeUsed();
		return used == null ? 0 : used;
	}

	@Override
	public String getStorageId() {
		return server.getStorageId();
	}

	@Override
	public String getStorageServerId() {
		return server.getId();
	}

	@Override
	public PluginStorageCatalogVolume getCatalogObject() {
		PluginStorageCatalogVolume catalogVolume = new PluginStorageCatalogVolume();
		catalogVolume.setName(volume.getName());
		catalogVolume.setStorageId(getStorageId());
		catalogVolume.setStorageServerId(getStorageServerId());
		catalogVolume.setStorageType(server.getStorageType());
		catalogVolume.setStorageVolumeId(getId());
		return catalogVolume;
	}

	@Override
	public StorageSnapshot[] getSnapshots() {
		NetappSnapshot[] snapshots;
		try {
			snapshots = server.getProvider().getSnapshots(server.newContext(), volume.getName());
		} catch (RuntimeException e) {
			throw new StorageSnapshotGetException("Unable to list the snapshots of " + volume.getName() + ": " + e.getMessage(), e);
		}
		StorageSnapshot[] result = new StorageSnapshot[snapshots == null ? 0 : snapshots.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = new NetAppStorageSnapshot(this, snapshots[i]);
		}
		return result;
	}

	/**
	 * Replications are not listed from the volume; the catalog records them.
	 */
	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session) {
		return new StorageReplicationVolume[0];
	}

	@Override
	public String getStorageServerKey() {
		return server.getKey();
	}

	@Override
	public String getServerGroupKey() {
		return volume.getVserver();
	}

	@Override
	public String getStorageVolumeType() {
		return volume.getVolumeType();
	}

	/** A volume is reverted to a snapshot in place (snapshot restore). */
	@Override
	public boolean isRevertSupported() {
		return true;
	}

	/** A clone of a volume is split from its parent at any time. */
	@Override
	public SplitSupport getSplitSupported() {
		return SplitSupport.ANY_TIME;
	}

	@Override
	public void destroy(boolean force, boolean destroySnapshots) {
		server.destroyVolume(volume.getName());
	}

	@Override
	public long getSize() {
		throw server.notOffered("volume sizes");
	}

	@Override
	public String getStoragePoolId() {
		throw server.notOffered("storage pools");
	}

	@Override
	public StorageLun[] getLuns() {
		throw server.notOffered("LUNs");
	}

	@Override
	public void resize(long size) {
		throw server.notOffered("volume resizes");
	}

	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session) {
		return false;
	}

	@Override
	public StorageSnapshot createSnapshot(String name, String poolId, String consistencyGroupId, boolean autoDelete, StorageParams params) {
		throw server.notOffered("snapshot creation");
	}

	@Override
	public void condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes) {
		throw server.notOffered("snapshot condense");
	}
}
