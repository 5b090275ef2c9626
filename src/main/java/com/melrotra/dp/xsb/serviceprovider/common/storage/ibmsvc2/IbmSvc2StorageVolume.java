/*
 * Presents a volume of the second IBM SVC provider as a generic StorageVolume. It uses the server
 * only for identity, and the provider and client passed in for its one live operation, condensing
 * volume snapshots. That operation filters the snapshots by name prefix, sorts them newest first
 * and deletes those past a count or age limit. The size, pool, LUN, snapshot list, deletion,
 * resize and snapshot creation members throw the UnsupportedOperationException built by
 * notOffered.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc2;

import com.melrotra.dp.xsb.ibmsvc2provider.IBMSVC2Provider;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Client;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Volume;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2VolumeSnapshotListParam;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageReplicationVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A volume of a SAN Volume Controller system reached through the second IBM SVC provider (volume
 * snapshots instead of flash copies), over a session of its server; its id is its primary key.
 */
public class IbmSvc2StorageVolume implements StorageVolume {

	/**
	 * Typed as the generic StorageServer, so only its identity getters are used here.
	 */
	private final StorageServer server;
	private final IBMSVC2Provider provider;
	/**
	 * A session supplied by the caller; this class never opens, replaces or closes one.
	 */
	private final IBMSVC2Client client;
	private final IBMSVC2Volume volume;

	public IbmSvc2StorageVolume(StorageServer server, IBMSVC2Provider provider, IBMSVC2Client client, IBMSVC2Volume volume) {
		this.server = server;
		this.provider = provider;
		this.client = client;
		this.volume = volume;
	}

	public IBMSVC2Volume getIbmVolume() {
		return volume;
	}

	@Override
	public String getId() {
		return volume.getPrimaryKey();
	}

	@Override
	public String getKey() {
		return server.getId() + ":" + volume.getPrimaryKey();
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
	public String getStorageId() {
		return server.getStorageId();
	}

	@Override
	public String getStorageServerKey() {
		return server.getKey();
	}

	/** A SAN volume controller groups its volumes in no vservers. */
	@Override
	public String getServerGroupKey() {
		return null;
	}

	@Override
	public boolean isRevertSupported() {
		return false;
	}

	@Override
	public SplitSupport getSplitSupported() {
		return SplitSupport.NONE;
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
		catalogVolume.setStorageType(getStorageType());
		catalogVolume.setStorageVolumeId(getId());
		return catalogVolume;
	}

	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session) {
		return new StorageReplicationVolume[0];
	}

	@Override
	public void condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes) {
		condenseSnapshots2(ageInDays, numInstances, snapshotPrefixes);
	}

	/**
	 * Removes the volume snapshots of these prefixes beyond the number kept, or older than the days
	 * given, and answers the creation time (yyMMddHHmmss) of the oldest one kept (null when none was
	 * removed).
	 */
	public String condenseSnapshots2(int ageInDays, int numInstances, List<String> snapshotPrefixes) {
		// A default list parameter is passed with the volume's primary key, so the listing is
		// scoped to this volume.
		IBMSVC2VolumeSnapshot[] listed = provider.getVolumeSnapshots(client, new IBMSVC2VolumeSnapshotListParam(), volume.getPrimaryKey());
		List<IBMSVC2VolumeSnapshot> snapshots = new ArrayList<>();
		// A null listing is walked as empty. Snapshots lacking a name or a creation time are
		// skipped, which keeps the sort below free of nulls.
		for (IBMSVC2VolumeSnapshot snapshot : listed == null ? new IBMSVC2VolumeSnapshot[0] : listed) {
			if (snapshot.getName() != null && snapshot.getCreationTime() != null
					&& snapshotPrefixes.stream().anyMatch(snapshot.getName()::startsWith)) {
				snapshots.add(snapshot);
			}
		}
		snapshots.sort(Comparator.comparing(IBMSVC2VolumeSnapshot::getCreationTime).reversed());
		// Cutoff in milliseconds. 86400000L keeps the product long, so large day counts do not
		// overflow int; for example, ageInDays 2 subtracts 172800000.
		Date oldest = new Date(System.currentTimeMillis() - ageInDays * 86400000L);
		Date kept = null;
		boolean removed = false;
		for (int i = 0; i < snapshots.size(); i++) {
			IBMSVC2VolumeSnapshot snapshot = snapshots.get(i);
			// A positive count wins and the age is ignored. For example, numInstances 2 over 4
			// snapshots deletes indices 2 and 3. With no count, only snapshots created before a
			// positive age cutoff are deleted.
			if (numInstances > 0 ? i >= numInstances : ageInDays > 0 && snapshot.getCreationTime().before(oldest)) {
				// Deletes directly through the provider; a failure ends the loop and leaves the
				// later snapshots untouched.
				provider.deleteVolumeSnapshot(client, snapshot.getPrimaryKey());
				removed = true;
			} else {
				kept = snapshot.getCreationTime();
			}
		}
		// Formats the oldest kept creation time with the JVM default time zone. Null is returned
		// when nothing was removed or nothing was kept.
		return removed && kept != null ? new SimpleDateFormat("yyMMddHHmmss").format(kept) : null;
	}

	/*
	 * Sizes, pools, LUNs, copies and snapshots of a volume of the second provider are reached by the
	 * protection steps through that provider itself.
	 */
	@Override
	public long getUsedSize() {
		throw notOffered("used sizes");
	}

	@Override
	public StorageSnapshot[] getSnapshots() {
		throw notOffered("snapshot lists");
	}

	@Override
	public void destroy(boolean force, boolean destroySnapshots) {
		throw notOffered("volume deletion");
	}

	@Override
	public long getSize() {
		throw notOffered("volume sizes");
	}

	@Override
	public String getStoragePoolId() {
		throw notOffered("storage pools");
	}

	@Override
	public StorageLun[] getLuns() {
		throw notOffered("LUNs");
	}

	@Override
	public void resize(long size) {
		throw notOffered("volume resizes");
	}

	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session) {
		return false;
	}

	@Override
	public StorageSnapshot createSnapshot(String name, String poolId, String consistencyGroupId, boolean autoDelete, StorageParams params) {
		throw notOffered("snapshot creation");
	}

	private UnsupportedOperationException notOffered(String what) {
		// Returned for callers to throw. The message names this volume rather than its server.
		return new UnsupportedOperationException("The storage library reaches no " + what + " of IBM SVC2 volume " + volume.getName());
	}
}
