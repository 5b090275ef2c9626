/*
 * Wraps one volume record as a generic StorageVolume and sends every system call through its
 * IbmSvcStorageServer's provider and shared client. A snapshot is made by creating a target volume
 * of the same capacity and a flash copy mapping onto it. Condensing lists the volume's mappings,
 * sorts them newest first and destroys those past a count or age limit. The incremental path runs
 * in order: find or make the named incremental mapping, start it (restoring into one that copied
 * before), then poll its status until it has copied. Connection failures pass through unchanged;
 * other runtime failures become storage exceptions naming the volume.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc;

import com.melrotra.dp.xsb.ibmsvcprovider.IBMSVCProvider;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyStartParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.SafeguardParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageParams;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageReplicationVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeDestroyException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A volume (VDisk) of a SAN Volume Controller system; its id is its primary key. Its snapshots are
 * flash copies to volumes made for them; its incremental copy is a volume kept by an incremental
 * flash copy mapping named with the copy prefix and the volume's id.
 */
public class IbmSvcStorageVolume implements StorageVolume {

	/**
	 * Pause between status reads in waitForStatus, which has no other delay.
	 */
	private static final long SYNC_POLL_MILLIS = 30000;

	private final IbmSvcStorageServer server;
	private final IBMSVCVolume volume;

	public IbmSvcStorageVolume(IbmSvcStorageServer server, IBMSVCVolume volume) {
		this.server = server;
		this.volume = volume;
	}

	public IBMSVCVolume getIbmVolume() {
		return volume;
	}

	IbmSvcStorageServer getServer() {
		return server;
	}

	private IBMSVCProvider provider() {
		return server.getProvider();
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
	public long getUsedSize() {
		IBMSVCVolume.Copy[] copies = volume.getCopies();
		// Reads only the first volume copy; 0 when there are no copies or that copy reports no
		// used capacity.
		return copies == null || copies.length == 0 || copies[0].getUsedCapacity() == null ? 0 : copies[0].getUsedCapacity();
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
	public StorageSnapshot[] getSnapshots() {
		List<StorageSnapshot> result = new ArrayList<>();
		for (IBMSVCFlashCopy flashCopy : getFlashCopies()) {
			// Listed mappings carry no target volume or group, so their
			// getSnapshotDestinationVolume answers null.
			result.add(new IbmSvcStorageSnapshot(this, flashCopy, null, null));
		}
		return result.toArray(new StorageSnapshot[0]);
	}

	private List<IBMSVCFlashCopy> getFlashCopies() {
		IBMSVCFlashCopy[] flashCopies;
		try {
			flashCopies = provider().getFlashCopies(server.getClient(), volume.getPrimaryKey());
		} catch (StorageConnectionException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new StorageSnapshotGetException("Unable to list the flash copies of " + volume.getName() + ": " + e.getMessage(), e);
		}
		// Returns a new mutable list, with null from the provider turned into an empty one, so
		// callers can iterate without checks.
		return flashCopies == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(flashCopies));
	}

	/**
	 * Mirrors are read from the system by the replication steps; the catalog records them.
	 */
	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session) {
		return new StorageReplicationVolume[0];
	}

	@Override
	public void destroy(boolean force, boolean destroySnapshots) {
		IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
		param.setForce(force);
		try {
			provider().deleteVolume(server.getClient(), volume.getPrimaryKey(), param);
		} catch (StorageConnectionException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new StorageVolumeDestroyException("Unable to delete volume " + volume.getName() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public long getSize() {
		// A capacity the record leaves null reads as 0.
		return volume.getCapacity() == null ? 0 : volume.getCapacity();
	}

	@Override
	public String getStoragePoolId() {
		return volume.getMdiskGrpId();
	}

	@Override
	public StorageLun[] getLuns() {
		throw server.notOffered("LUNs");
	}

	@Override
	public void resize(long size) {
		provider().resizeVolume(server.getClient(), volume.getPrimaryKey(), size);
	}

	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session) {
		return false;
	}

	@Override
	public StorageSnapshot createSnapshot(String name, String poolId, String consistencyGroupId, boolean autoDelete, StorageParams params) {
		// Delegates with no description, no stretch and no replication group.
		return createSnapshot(name, poolId, consistencyGroupId, null, false, (String) null);
	}

	/**
	 * A flash copy of this volume to a new volume of its size in the pool named (else its own).
	 */
	@Override
	public StorageSnapshot createSnapshot(String name, String poolId, String consistencyGroupId, String description, boolean stretch,
			String replicationGroupName) {
		try {
			// The target volume must exist before the mapping, because the mapping is created with
			// its primary key.
			IBMSVCVolume target = createTargetVolume(name, poolId);
			IBMSVCFlashCopyCreateParam param = new IBMSVCFlashCopyCreateParam();
			param.setName(name);
			param.setTargetVolumeId(target.getPrimaryKey());
			param.setConsistgrp(consistencyGroupId);
			String id = provider().createFlashCopy(server.getClient(), volume.getPrimaryKey(), param);
			// The mapping is read back by the id createFlashCopy returned, so the snapshot holds
			// the system's view of it. The new target is kept for getSnapshotDestinationVolume.
			return new IbmSvcStorageSnapshot(this, provider().getFlashCopy(server.getClient(), volume.getPrimaryKey(), id), target, null);
		} catch (StorageConnectionException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new StorageSnapshotCreateException("Unable to create flash copy " + name + " of " + volume.getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * A plain flash copy when no safeguard is asked; the provider makes no safeguarded copies.
	 */
	@Override
	public StorageSnapshot createSnapshot(String name, String poolId, String consistencyGroupId, String description, Boolean stretch,
			SafeguardParams safeguardParams) {
		if (safeguardParams != null) {
			throw server.notOffered("safeguarded copies");
		}
		// A null stretch counts as false.
		return createSnapshot(name, poolId, consistencyGroupId, description, Boolean.TRUE.equals(stretch), (String) null);
	}

	private IBMSVCVolume createTargetVolume(String name, String poolId) {
		IBMSVCVolumeCreateParam param = new IBMSVCVolumeCreateParam();
		param.setName(name);
		// The target gets the source capacity in bytes (unit "b") so the copy fits exactly. It
		// stays in the source's I/O group.
		param.setSize(volume.getCapacity());
		param.setUnit("b");
		param.setMdiskgrp(poolId != null ? poolId : volume.getMdiskGrpId());
		param.setIogrp(volume.getIoGroupId());
		String ibmId = provider().createVolume(server.getClient(), param, false);
		// createVolume answers the system's own id, so the new volume is re-read by that id to
		// obtain its primary key.
		return provider().getVolumeWithIbmId(server.getClient(), ibmId);
	}

	@Override
	public void condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes) {
		condenseSnapshots2(ageInDays, numInstances, snapshotPrefixes);
	}

	/**
	 * Removes the flash copies of these prefixes beyond the number kept, or older than the days
	 * given, and answers the start time of the oldest one kept (null when none was removed).
	 */
	public String condenseSnapshots2(int ageInDays, int numInstances, List<String> snapshotPrefixes) {
		// Only mappings with a name, a start time and one of the prefixes take part. Unstarted
		// mappings are never condensed.
		List<IbmSvcStorageSnapshot> copies = new ArrayList<>();
		for (IBMSVCFlashCopy flashCopy : getFlashCopies()) {
			if (flashCopy.getName() != null && flashCopy.getStartTime() != null
					&& snapshotPrefixes.stream().anyMatch(flashCopy.getName()::startsWith)) {
				copies.add(new IbmSvcStorageSnapshot(this, flashCopy, null, null));
			}
		}
		// Sorting descending by the yyMMddHHmmss start string puts the newest first, so index i
		// counts how many newer copies precede it.
		copies.sort(Comparator.comparing((IbmSvcStorageSnapshot s) -> s.getFlashCopy().getStartTime()).reversed());
		// Cutoff in epoch seconds. The 86400L makes the product long, so large day counts do not
		// overflow int. For example, ageInDays 7 gives now minus 604800.
		long oldest = System.currentTimeMillis() / 1000 - ageInDays * 86400L;
		String kept = null;
		boolean removed = false;
		for (int i = 0; i < copies.size(); i++) {
			IbmSvcStorageSnapshot copy = copies.get(i);
			// A positive count takes precedence and the age is then ignored. For example, with 5
			// copies and numInstances 3, indices 3 and 4 are destroyed. With no count, only copies
			// older than a positive age go, and with neither nothing is removed.
			boolean beyond = numInstances > 0 ? i >= numInstances : ageInDays > 0 && copy.getCreationTimeInSeconds() < oldest;
			if (beyond) {
				copy.destroy();
				removed = true;
			} else {
				// Overwritten on each kept copy; with newest-first order it ends on the oldest
				// kept one.
				kept = copy.getFlashCopy().getStartTime();
			}
		}
		// Null both when nothing was removed and when every matching copy was removed.
		return removed ? kept : null;
	}

	private IBMSVCFlashCopy getIncMapping(String incSnapPrefix) {
		String name = getIncMappingName(incSnapPrefix);
		// Matches the exact name built by getIncMappingName; null when absent. When several share
		// the name, the provider's first is taken.
		return getFlashCopies().stream().filter(f -> name.equals(f.getName())).findFirst().orElse(null);
	}

	private String getIncMappingName(String incSnapPrefix) {
		// The name is built from the system volume id, not the primary key used elsewhere.
		return incSnapPrefix + "_" + volume.getIbmSvcVolumeId();
	}

	/**
	 * A mapping that has copied before (it has a start time) is restored into on its next start.
	 */
	@Override
	public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix) {
		IBMSVCFlashCopy mapping = getIncMapping(incSnapPrefix);
		return mapping != null && mapping.getStartTime() != null;
	}

	@Override
	public StorageIncVolumeInfo createIncSnapshotToMimicCg(String name, String poolId, String incSnapPrefix) {
		try {
			// An existing mapping is reused with its current target, flagged false. Otherwise a
			// new target and an incremental mapping are made through mkFCMap and flagged true,
			// with no start yet.
			IBMSVCFlashCopy mapping = getIncMapping(incSnapPrefix);
			if (mapping != null) {
				IBMSVCVolume target = provider().getVolume(server.getClient(), mapping.getTargetVolumeId());
				return new StorageIncVolumeInfo(new IbmSvcStorageVolume(server, target), mapping.getPrimaryKey(), false);
			}
			IBMSVCVolume target = createTargetVolume(name, poolId);
			IBMSVCFlashCopyCreateParam param = new IBMSVCFlashCopyCreateParam();
			param.setName(getIncMappingName(incSnapPrefix));
			param.setTargetVolumeId(target.getPrimaryKey());
			param.setIncremental(true);
			String id = provider().mkFCMap(server.getClient(), volume.getPrimaryKey(), param);
			return new StorageIncVolumeInfo(new IbmSvcStorageVolume(server, target), id, true);
		} catch (StorageConnectionException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new StorageSnapshotCreateException("Unable to create the incremental copy of " + volume.getName() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public StorageIncVolumeInfo createIncSnapshot(String name, String poolId, String incSnapPrefix) {
		// Read before the mapping may be created, and passed on so the start restores only into a
		// mapping that has copied before. The three calls must run in this order: map, start,
		// wait.
		boolean alreadyExists = isAlreadyExistingIncFlashcopyMapping(incSnapPrefix);
		StorageIncVolumeInfo info = createIncSnapshotToMimicCg(name, poolId, incSnapPrefix);
		startSyncDataToIncrementalVolume(info.getIncSnapshotId(), alreadyExists, incSnapPrefix);
		waitForSyncToComplete(info.getIncSnapshotId(), alreadyExists, incSnapPrefix);
		return info;
	}

	/**
	 * Starts the mapping (prepared first); one that copied before is stopped if still copying and
	 * restored into.
	 */
	@Override
	public void startSyncDataToIncrementalVolume(String incSnapshotId, boolean alreadyExists, String incSnapPrefix) {
		try {
			IBMSVCFlashCopyStartParam param = new IBMSVCFlashCopyStartParam();
			if (alreadyExists) {
				// An earlier run still copying must be stopped first. The wait accepts "stopped"
				// as well, so a plain stop ends the wait instead of failing it.
				if ("copying".equalsIgnoreCase(getMapping(incSnapshotId).getStatus())) {
					provider().stopFlashCopy(server.getClient(), incSnapshotId, false, new IBMSVCFlashCopyStopParam());
					waitForStatus(incSnapshotId, "idle_or_copied", "stopped");
				}
				param.setRestore(Boolean.TRUE);
			}
			// Prepare is requested on every start, restored or fresh.
			param.setPrep(Boolean.TRUE);
			provider().startFlashCopy(server.getClient(), incSnapshotId, param);
		} catch (StorageConnectionException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new StorageIncSnapshotSyncException("Unable to start the incremental copy of " + volume.getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Waits until the mapping has copied; a mapping without background copy (rate 0) never does.
	 */
	@Override
	public void waitForSyncToComplete(String incSnapshotId, boolean alreadyExists, String incSnapPrefix) {
		try {
			Integer copyRate = getMapping(incSnapshotId).getCopyRate();
			// A copy rate of 0 means the mapping would never reach "copied", so the wait is
			// skipped. A null rate still waits.
			if (copyRate != null && copyRate == 0) {
				return;
			}
			waitForStatus(incSnapshotId, "idle_or_copied", "copied");
		} catch (StorageConnectionException e) {
			throw e;
		} catch (RuntimeException e) {
			throw new StorageIncSnapshotSyncException("Unable to synchronize the incremental copy of " + volume.getName() + ": " + e.getMessage(), e);
		}
	}

	private IBMSVCFlashCopy getMapping(String id) {
		// Looks the mapping up by its own id alone, with no volume id.
		return provider().getFlashCopy(server.getClient(), null, id);
	}

	private void waitForStatus(String id, String... states) {
		String status;
		// Status matching is exact and case-sensitive. The loop has no time limit and ends only on
		// a listed state, a failure state or an interrupt.
		while (!Arrays.asList(states).contains(status = getMapping(id).getStatus())) {
			// "stopped" and "error" fail the wait only when the caller did not list them.
			if ("stopped".equalsIgnoreCase(status) || "error".equalsIgnoreCase(status)) {
				throw new StorageIncSnapshotSyncException("Flash copy " + id + " is " + status);
			}
			try {
				Thread.sleep(SYNC_POLL_MILLIS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag before turning the interruption into a sync failure,
				// so callers further up still see it.
				Thread.currentThread().interrupt();
				throw new StorageIncSnapshotSyncException("Interrupted waiting for flash copy " + id);
			}
		}
	}
}
