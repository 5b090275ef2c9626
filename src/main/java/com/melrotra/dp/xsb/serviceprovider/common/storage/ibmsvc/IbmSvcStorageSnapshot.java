/*
 * Wraps one flash copy mapping read from the system as a generic StorageSnapshot. It holds the
 * IbmSvcStorageVolume the mapping came from, both for identity and to reach that volume's server
 * provider and shared session. Creation time comes from the mapping's start time string. destroy
 * stops the mapping through the provider, and checkStatus turns a stopped or error status into an
 * exception.
 */
package com.melrotra.dp.xsb.serviceprovider.common.storage.ibmsvc;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * A flash copy of a volume of a SAN Volume Controller system: its mapping, the volume it copies
 * to and the consistency group it was made in (none for a single volume's copy); its id is the
 * mapping's primary key.
 */
public class IbmSvcStorageSnapshot implements StorageSnapshot {

	private final IbmSvcStorageVolume volume;
	private final IBMSVCFlashCopy flashCopy;
	/**
	 * Known only for snapshots made by createSnapshot; mappings that were listed or condensed are
	 * wrapped with null here.
	 */
	private final IBMSVCVolume targetVolume;
	/**
	 * Only used to fill the consistency group snapshot id of the catalog entry; null leaves that
	 * id null.
	 */
	private final IBMSVCFCConsistGroup consistGroup;

	public IbmSvcStorageSnapshot(IbmSvcStorageVolume volume, IBMSVCFlashCopy flashCopy, IBMSVCVolume targetVolume,
			IBMSVCFCConsistGroup consistGroup) {
		this.volume = volume;
		this.flashCopy = flashCopy;
		this.targetVolume = targetVolume;
		this.consistGroup = consistGroup;
	}

	public IBMSVCFlashCopy getFlashCopy() {
		return flashCopy;
	}

	@Override
	public String getId() {
		return flashCopy.getPrimaryKey();
	}

	@Override
	public String getKey() {
		// Chains the volume key, giving storage server id, volume primary key and mapping primary
		// key joined by colons.
		return volume.getKey() + ":" + flashCopy.getPrimaryKey();
	}

	@Override
	public String getName() {
		return flashCopy.getName();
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
	 * The volume the flash copy copies to.
	 */
	@Override
	public StorageVolume getSnapshotDestinationVolume() {
		// Builds a fresh wrapper on each call over the same server, so the destination shares the
		// source's session; null when no target was recorded.
		return targetVolume == null ? null : new IbmSvcStorageVolume(volume.getServer(), targetVolume);
	}

	@Override
	public String getVersionId() {
		// The mapping key doubles as the version id, so getId and getVersionId always agree.
		return flashCopy.getPrimaryKey();
	}

	/**
	 * The start time the system reports (yyMMddHHmmss); 0 before the copy started.
	 */
	@Override
	public long getCreationTimeInSeconds() {
		String start = flashCopy.getStartTime();
		// A missing or shorter start time counts as not started and yields 0 instead of a parse
		// failure.
		if (start == null || start.length() < 12) {
			return 0;
		}
		// Only the first 12 characters are parsed, so any suffix is ignored. The local time is
		// read as UTC, giving epoch seconds with no zone offset applied.
		return LocalDateTime.parse(start.substring(0, 12), DateTimeFormatter.ofPattern("yyMMddHHmmss")).toEpochSecond(ZoneOffset.UTC);
	}

	@Override
	public StorageCatalogSnapshot getCatalogObject() {
		StorageCatalogSnapshot catalogSnapshot = new StorageCatalogSnapshot();
		catalogSnapshot.setName(flashCopy.getName());
		catalogSnapshot.setStorageId(getStorageId());
		catalogSnapshot.setStorageServerId(getStorageServerId());
		catalogSnapshot.setStorageType(getStorageType());
		catalogSnapshot.setStorageVolumeId(getVolumeId());
		catalogSnapshot.setStorageSnapshotId(getId());
		catalogSnapshot.setStorageConsistencyGroupSnapshotId(consistGroup == null ? null : consistGroup.getPrimaryKey());
		return catalogSnapshot;
	}

	@Override
	public void destroy() {
		IbmSvcStorageServer server = volume.getServer();
		try {
			// Passes true to stopFlashCopy, the flag that condensing also uses to remove mappings.
			// Any runtime failure, including a connection failure, is wrapped here.
			server.getProvider().stopFlashCopy(server.getClient(), flashCopy.getPrimaryKey(), true, new IBMSVCFlashCopyStopParam());
		} catch (RuntimeException e) {
			throw new StorageSnapshotDestroyException("Unable to delete flash copy " + flashCopy.getName() + ": " + e.getMessage(), e);
		}
	}

	@Override
	public String getStorageType() {
		return volume.getStorageType();
	}

	/**
	 * A flash copy the system reports stopped (or in error) failed.
	 */
	@Override
	public void checkStatus() {
		String status = flashCopy.getStatus();
		// The test uses a prefix and a substring. "stopped" fails the check, "stopping" passes,
		// and any status containing "error" fails.
		if (status != null && (status.startsWith("stopped") || status.contains("error"))) {
			throw new StorageSnapshotGetException("Flash copy " + flashCopy.getName() + " is " + status);
		}
	}
}
