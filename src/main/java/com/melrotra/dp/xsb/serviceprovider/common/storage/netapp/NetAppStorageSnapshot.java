/*
 * Wraps a provider NetappSnapshot together with the NetAppStorageVolume it lies on. Storage,
 * server, volume and type ids come from that volume, and the snapshot's own id and name are its
 * snapshot name. destroy sends the delete through the volume's server, using a context that names
 * both the volume and the snapshot.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.netapp;

import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.impl.NetAppSnapshotImpl;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;

/**
 * A snapshot of a volume of a registered NetApp system; its id is its name.
 */
public class NetAppStorageSnapshot implements StorageSnapshot {

	private final NetAppStorageVolume volume;
	private final NetappSnapshot snapshot;

	public NetAppStorageSnapshot(NetAppStorageVolume volume, NetappSnapshot snapshot) {
		this.volume = volume;
		this.snapshot = snapshot;
	}

	public NetAppStorageSnapshot(NetAppStorageVolume volume, NetAppSnapshotImpl snapshot) {
		this(volume, snapshot.getSnapshot());
	}

	@Override
	public String getId() {
		return snapshot.getName();
	}

	@Override
	public String getKey() {
		// The volume key plus the snapshot name, for example volume key "7:vol1" and snapshot
		// "daily" give "7:vol1:daily".
		return volume.getKey() + ":" + snapshot.getName();
	}

	@Override
	public String getName() {
		return snapshot.getName();
	}

	@Override
	public String getStorageId() {
		return volume.getStorageId();
	}

	@Override
	public String getStorageServerId() {
		return volume.getStorageServerId();
	}

	@Override
	public String getVolumeId() {
		return volume.getId();
	}

	/**
	 * A snapshot is read from the volume it lies on.
	 */
	@Override
	public StorageVolume getSnapshotDestinationVolume() {
		return null;
	}

	@Override
	public String getVersionId() {
		return snapshot.getVersionUUID();
	}

	@Override
	public long getCreationTimeInSeconds() {
		return snapshot.getCreateUTC();
	}

	@Override
	public StorageCatalogSnapshot getCatalogObject() {
		StorageCatalogSnapshot catalogSnapshot = new StorageCatalogSnapshot();
		catalogSnapshot.setName(snapshot.getName());
		catalogSnapshot.setStorageId(getStorageId());
		catalogSnapshot.setStorageServerId(getStorageServerId());
		catalogSnapshot.setStorageType(volume.getStorageType());
		catalogSnapshot.setStorageVolumeId(getVolumeId());
		catalogSnapshot.setStorageSnapshotId(getId());
		// The version UUID goes into the catalog entry as well as being returned by getVersionId.
		catalogSnapshot.setVersionUUID(snapshot.getVersionUUID());
		return catalogSnapshot;
	}

	@Override
	public void destroy() {
		NetappProvCtx ctx = volume.getServer().newContext();
		// deleteSnapshot reads the volume and snapshot from the context; this uses the server's
		// shared session, not a vserver-scoped one.
		ctx.setVolume(volume.getName());
		ctx.setSnapShotName(snapshot.getName());
		try {
			volume.getServer().getProvider().deleteSnapshot(ctx);
		} catch (RuntimeException e) {
			throw new StorageSnapshotDestroyException("Unable to delete snapshot " + snapshot.getName() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public String getStorageType() {
		return volume.getStorageType();
	}
}
